package com.galnotra.sdk.webkit.utils

import java.io.File

object FileUtils {
    /** Copies file to destFile, replacing it; false if the copy failed. */
    fun copyFile(file: File, destFile: File): Boolean = runCatching {
        file.copyTo(destFile, overwrite = true)
    }.isSuccess
}

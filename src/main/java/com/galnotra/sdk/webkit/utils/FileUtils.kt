package com.galnotra.sdk.webkit.utils

import java.io.File

object FileUtils {
    /** Copies file to destFile, replacing it, through the SDK's common FileUtils (a failed copy is only printed). */
    fun copyFile(file: File, destFile: File) = com.galnotra.sdk.common.util.FileUtils.copyFile(file, destFile)
}

package com.galnotra.sdk.gamekit.fau

import com.galnotra.sdk.common.util.EncryptUtils
import java.io.File

/**
 * 生成 / 透传上传协议的 `fileName` 字段（复用 Util 层 [EncryptUtils]）。
 */
object FauObjectKeyResolver {

    /**
     * 计算 fileName：[cdnFileName] 非空直接返回；null/空串时对 [file] 计算 MD5
     * （[EncryptUtils.encryptFileMD5]），[shouldAbort] 透传给它用于中止计算。
     */
    fun resolve(cdnFileName: String?, file: File, shouldAbort: () -> Boolean): String? {
        // A non-empty cdnFileName is returned without reading the file. Only null or empty
        // triggers MD5 hashing.
        if (!cdnFileName.isNullOrEmpty()) return cdnFileName
        return EncryptUtils.encryptFileMD5(file, shouldAbort)
    }
}

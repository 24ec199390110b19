/*
 * Holds the inputs for one upload: a file path or Uri, the uid, an optional CDN file name and
 * optional upload and image-processing configs. snapshot gives a copy whose ext map is a new map,
 * so later changes to the caller's map do not reach a running upload.
 */
package com.galnotra.sdk.gamekit.fau

import android.net.Uri
import kotlin.jvm.JvmStatic

/**
 * FAU 上传输入真值。
 *
 * @param localFileUri 本地文件 URI
 * @param cdnFileName 上传时使用的文件名
 */
data class FauUploadConfig @JvmOverloads constructor(
    val localFilePath: String? = null,
    val uid: Long,
    val cdnFileName: String? = null,
    val fauConfig: FauConfig? = null,
    val imageProcessConfig: FauImageProcessConfig? = null,
    val localFileUri: Uri? = null
) {

    internal fun snapshot(): FauUploadConfig {
        // With no fauConfig there is no ext map to copy, so the same instance is returned.
        val config = fauConfig ?: return this
        val ext = config.ext
        return copy(fauConfig = config.copy(ext = ext?.toMap()))
    }

    /**
     * fromUri leaves localFilePath null, so the Uri is the only file source.
     */
    companion object {
        /** 基于 [Uri] 的上传入口。 */
        @JvmStatic
        @JvmOverloads
        fun fromUri(
            localFileUri: Uri,
            uid: Long,
            cdnFileName: String? = null,
            fauConfig: FauConfig? = null,
            imageProcessConfig: FauImageProcessConfig? = null
        ): FauUploadConfig = FauUploadConfig(
            localFileUri = localFileUri,
            uid = uid,
            cdnFileName = cdnFileName,
            fauConfig = fauConfig,
            imageProcessConfig = imageProcessConfig
        )
    }
}

package com.galnotra.sdk.gamekit.fau

/**
 * FAU 上传的扩展配置。
 *
 * - [cacheControl]：Cache-Control 头
 * - [ext]：扩展键值对
 *
 * ### 使用示例
 * ```kotlin
 * val config = FauConfig(
 *     cacheControl = "public, max-age=31536000",
 *     ext = mapOf("biz" to "avatar")
 * )
 * ```
 */
data class FauConfig @JvmOverloads constructor(
    val cacheControl: String? = null,
    val ext: Map<String, String>? = null,
)

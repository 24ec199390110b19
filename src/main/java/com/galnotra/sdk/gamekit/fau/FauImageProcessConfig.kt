/*
 * Holds image options set by the caller. Metadata stripping defaults to on, and the memory limit
 * stays null unless it is given.
 */
package com.galnotra.sdk.gamekit.fau

/**
 * 图片处理配置，由调用方按需填充。
 */
data class FauImageProcessConfig @JvmOverloads constructor(
    val targetFormat: String? = null,
    val stripMetadata: Boolean = true,
    val maxMemoryBytes: Long? = null,
) {
    companion object {
        /** 300 MiB */
        const val DEFAULT_MAX_MEMORY_BYTES = 300L * 1024 * 1024
    }
}

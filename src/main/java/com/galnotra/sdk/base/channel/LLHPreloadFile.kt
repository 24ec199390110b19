package com.galnotra.sdk.base.channel

import android.net.Uri

/**
 * SDK 内部预加载的单一文件实体
 *
 * @property fileId 文件唯一标识
 * @property fileName 文件名（可为空）
 * @property md5 文件 MD5（可选）
 * @property totalBytes 文件总字节数（默认为 0）
 * @property currentBytes 当前已下载字节数
 * @property state 当前预加载状态
 * @property contentUri 文件内容的 URI（可为空）
 * @property extra 扩展字段
 */
data class LLHPreloadFile(
    val fileId: String,
    val fileName: String? = null,
    val md5: String? = null,
    val totalBytes: Long = 0L,
    val currentBytes: Long = 0L,
    val state: LLHPreloadState,
    val contentUri: Uri? = null,
    val extra: Map<String, String> = emptyMap()
)

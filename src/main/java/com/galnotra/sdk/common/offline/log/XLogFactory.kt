/*
 * Picks the offline log service once, by reflection.
 */
package com.galnotra.sdk.common.offline.log

/**
 * 离线日志服务：xlog 模块在时为 XLogProxy，否则为不记录的 [NullOfflineLog]
 */
internal object XLogFactory {
    private const val XLOG_PROXY = "com.galnotra.sdk.offline.log.xlog.XLogProxy"

    @get:JvmName("instance")
    val instance: XLogService by lazy {
        // A missing class, failed construction or failed cast all fall back to NullOfflineLog, and
        // lazy keeps whichever result it makes first.
        runCatching { Class.forName(XLOG_PROXY).getConstructor().newInstance() as XLogService }
            .getOrElse { NullOfflineLog() }
    }

    fun getInstance(): XLogService = instance
}

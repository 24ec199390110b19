/*
 * Severity levels for offline-log exceptions; FATAL is the only one.
 */
package com.galnotra.sdk.exception

/**
 * 离线日志中异常的级别
 */
enum class LLHOfflineLogExceptionLevel {
    FATAL
}

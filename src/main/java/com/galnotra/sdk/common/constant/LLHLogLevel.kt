/*
 * Two log levels; declaration order puts VERBOSE below ERROR.
 */
package com.galnotra.sdk.common.constant

/**
 * 日志输出级别，由低到高
 */
enum class LLHLogLevel {
    VERBOSE,
    ERROR
}

/*
 * FAILED is the only state of a preload file defined here.
 */
package com.galnotra.sdk.base.channel

/**
 * 预加载文件状态
 */
enum class LLHPreloadState {
    FAILED
}

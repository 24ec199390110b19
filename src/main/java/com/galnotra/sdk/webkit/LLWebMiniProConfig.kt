package com.galnotra.sdk.webkit

/**
 * 小程序配置
 */
data class LLWebMiniProConfig(val appId: String, val path: String, val state: String)

package com.galnotra.sdk.lifecycle

/**
 * 标记 SDK 自己的页面：SDKUIState 关闭 SDK 页面时只关闭这些
 */
interface SDKInternalActivity

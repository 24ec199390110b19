package com.galnotra.sdk.base.model

/**
 * 提供给游戏的应用信息
 */
object ExportApplicationInfo

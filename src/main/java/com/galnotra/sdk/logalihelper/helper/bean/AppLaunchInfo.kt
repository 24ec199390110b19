package com.galnotra.sdk.logalihelper.helper.bean

/**
 * 首次启动（app_launch）上报时附带的设备信息
 */
class AppLaunchInfo(val isEmulator: Boolean)

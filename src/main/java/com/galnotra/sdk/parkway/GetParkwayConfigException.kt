package com.galnotra.sdk.parkway

/**
 * 获取 parkway 配置失败，errCode 上报给 ParkInitCallback.initFail
 */
class GetParkwayConfigException(val errCode: String, message: String) : Exception(message)

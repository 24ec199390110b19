package com.galnotra.sdk.base.report

import android.content.Context

/**
 * 国内设备的 OAID（由 OAID 模块注册）；取不到时为 null
 */
interface OaidService {
    suspend fun initOaid(context: Context): String?
}

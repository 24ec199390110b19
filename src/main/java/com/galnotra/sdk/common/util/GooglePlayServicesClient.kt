package com.galnotra.sdk.common.util

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/**
 * 通过 Google Play 服务读取广告 ID；没有 Play 服务时返回 null
 */
object GooglePlayServicesClient {

    class GooglePlayServicesInfo(val gpsAdid: String?, private val limitAdTracking: Boolean) {
        /** True when the user has limited ad tracking (the name is the one DeviceUtils calls). */
        fun isTrackingEnabled(): Boolean = limitAdTracking
    }

    /**
     * Blocking: call it off the main thread.
     */
    @JvmStatic
    fun getGooglePlayServicesInfo(context: Context?): GooglePlayServicesInfo? {
        context ?: return null
        return runCatching {
            val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
            GooglePlayServicesInfo(info.id, info.isLimitAdTrackingEnabled)
        }.getOrNull()
    }
}

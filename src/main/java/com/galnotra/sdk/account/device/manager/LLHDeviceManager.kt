package com.galnotra.sdk.account.device.manager

import android.app.Activity
import android.net.Uri
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.web.BrowserStarter
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog

/**
 * Device management of the user centre: the page on the SDK's H5 host that lists the account's
 * devices.
 */
object LLHDeviceManager {
    private const val TAG = "LLHDeviceManager"

    @JvmStatic
    fun showDeviceManager(activity: Activity) {
        val host = SDKConfig.configParams.h5HostUrl
        if (host.isNullOrBlank()) {
            LLog.e(TAG, "showDeviceManager h5HostUrl is null")
            return
        }
        val url = Uri.parse(host).buildUpon()
            .path("/deviceManage")
            .appendQueryParameter("lang", DeviceUtils.getLilithLanguageCode(SDKConfig.locale))
            .build().toString()
        BrowserStarter.startBrowserActivity(activity, url)
    }
}

package com.galnotra.sdk.account.device.manager

import android.app.Activity
import com.galnotra.sdk.account.ui.h5HostPageUrl
import com.galnotra.sdk.base.web.BrowserStarter
import com.galnotra.sdk.common.util.LLog

/**
 * Device management of the user centre: the page on the SDK's H5 host that lists the account's
 * devices.
 */
object LLHDeviceManager {
    private const val TAG = "LLHDeviceManager"

    @JvmStatic
    fun showDeviceManager(activity: Activity) {
        val url = h5HostPageUrl("/deviceManage") ?: run {
            LLog.e(TAG, "showDeviceManager h5HostUrl is null")
            return
        }
        BrowserStarter.startBrowserActivity(activity, url)
    }
}

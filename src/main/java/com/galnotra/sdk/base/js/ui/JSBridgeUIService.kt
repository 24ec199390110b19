package com.galnotra.sdk.base.js.ui

import android.app.Activity

/**
 * The UI calls of the full-screen browser's page; jsonString is the page's argument.
 */
interface JSBridgeUIService {
    fun showToast(activity: Activity, jsonString: String)

    fun showAlert(activity: Activity, jsonString: String)
}

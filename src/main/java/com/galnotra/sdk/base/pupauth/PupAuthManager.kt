/*
 * Runs a deep-link authorization flow. putDeepLinkData checks a link for event=pupLogin, keeps its
 * webview_url and tells the registered callback it may show the auth screen. The game then calls
 * startPupAuthActivity, which checks the URL against the scan-login URL and, in some foreign
 * setups, the user's binding. It then appends a lang parameter and opens the URL in a web view.
 * State is shared through the singleton fields, so the callback must be registered before the link
 * arrives or that notification is lost.
 */
package com.galnotra.sdk.base.pupauth

import android.app.Activity
import android.net.Uri
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.ui.AccountNavigator
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.base.web.BrowserStarter
import com.galnotra.sdk.base.web.WebViewParams
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.UrlUtils

object PupAuthManager {

    private const val TAG = "PupAuthManager"

    /**
     * Receives onReadyShow; each registration replaces the previous one, and passing null
     * unregisters.
     */
    private var pCallback: PupAuthNotifyCallback? = null

    fun registerPupAuthCallback(callback: PupAuthNotifyCallback?) {
        LLog.reportTraceLog(TAG, "registerPupAuthCallback")
        pCallback = callback
    }

    /**
     * The last link passed in; cleared once the callback has been invoked, so one link notifies at
     * most once.
     */
    private var linkData: Uri? = null
    private var authUrl: String? = null
    fun putDeepLinkData(data: Uri?) {
        LLog.reportTraceLog(TAG, "putDeepLinkData: $data")
        linkData = data
        data?.let {
            if (parseUriDataValid(it)) {
                this.notifyGameShowAuthActivity()
            }
        }
    }

    /**
     * Returns true only when the query has event=pupLogin, and as a side effect stores
     * webview_url, possibly null, into authUrl; host and path are only logged.
     */
    private fun parseUriDataValid(uri: Uri): Boolean {
        LLog.d(TAG, "host = ${uri.host}, path = ${uri.path}")
        uri.getQueryParameter("event")?.let { event ->
            if (event == "pupLogin") {
                authUrl = uri.getQueryParameter("webview_url")
                LLog.d(TAG, "auth url = $authUrl")
                return true
            }
        }
        LLog.w(TAG, "not pup auth link")
        return false
    }

    private fun notifyGameShowAuthActivity() {
        LLog.d(TAG, "notifyGameShowAuthActivity, authUrl = $authUrl, link_data = $linkData")
        // Clearing linkData after the call stops a second onReadyShow for the same link.
        linkData?.let {
            pCallback?.onReadyShow(authUrl)
            linkData = null
        }
    }

    fun startPupAuthActivity(activity: Activity) {
        LLog.reportTraceLog(
            TAG,
            "startPupAuthActivity, authUrl = $authUrl, scanUrl = ${SDKConfig.configParams.scanLoginUrl}"
        )
        // When UrlUtils.areSameOrigin reports false for authUrl and the configured scanLoginUrl,
        // nothing opens and authUrl is left as is.
        if (!UrlUtils.areSameOrigin(authUrl, SDKConfig.configParams.scanLoginUrl)) {
            return
        }

        // The guest check runs only in foreign builds where the switch is false or missing; with
        // no current user the method returns without opening anything.
        if (!SDKConfig.readOnlyConfigBundle.getBoolean("lilith_sdk_switcher_pup_auth", false)
            && SDKConfig.isForeign()
        ) {
            UserManager.getInstance().currentUser?.let {
                LLog.d(TAG, "check visitor")
                // A user with no bound account gets a non-cancelable dialog whose confirm button
                // opens the bind screen instead of the auth page.
                if (!it.userInfo.aboradHasBindAnyOne()) {
                    Alert.Builder(activity)
                        .setMessage(activity.resources.getString(R.string.lilith_park_sdk_scan_login_camera_guest))
                        .setCancelable(false)
                        .setTitle(activity.resources.getString(R.string.lilith_park_sdk_uiless_common_dialog_title))
                        .setPositiveButton(activity.resources.getString(R.string.lilith_park_sdk_scan_login_camera_guest_confirm)) { _, _ ->
                            // 绑定一下
                            AccountNavigator.showBind(activity, false)
                        }
                        .setCancelButton()
                        .show()
                    // Dropping the URL means that after binding, the flow must start again from a
                    // new link.
                    authUrl = null
                    return
                }
            } ?: return
        }
        // Language sent to the page: the language code for the SDK locale abroad, fixed zh_CN
        // otherwise.
        var s = if (SDKConfig.isForeign()) {
            DeviceUtils.getLilithLanguageCode(SDKConfig.locale)
        } else {
            "zh_CN"
        }
        // Appends lang as one more query parameter; if building the URI throws, the raw authUrl is
        // used unchanged.
        val ns = try {
            Uri.parse(authUrl)
                .buildUpon()
                .appendQueryParameter("lang", s)
                .build().toString()
        } catch (e: Exception) {
            e.printStackTrace()
            authUrl
        }
        // Title is set empty; a failure to start the web view is only logged, and the URL is still
        // cleared below.
        try {
            val param = WebViewParams(ns.toString())
            param.title = ""
            BrowserStarter.startWebView(activity, param)
        } catch (e: Exception) {
            LLog.e(TAG, "startPupAuthActivity failed", e)
        }
        // Cleared after both success and failure, so a later call cannot reopen the same URL.
        authUrl = null
    }
}

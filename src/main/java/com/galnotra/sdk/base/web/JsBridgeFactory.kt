/*
 * Supplies the SDK's handlers for the LLWeb JS bridge. FileHandler and ShareHandler are shared
 * stateless objects, while a BizHandler is built for each request and bound to an activity.
 * BizHandler answers info requests by finding the LLWebView in its activity's window and sending
 * the JSON back through it on the UI thread. Its other calls forward the page's data to SDK
 * modules: pay broadcasts, event and client logs, game commands, scan login and account screens.
 */
package com.galnotra.sdk.base.web

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.View
import android.view.ViewGroup
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.ui.AccountNavigator
import com.galnotra.sdk.base.js.LLHJSCommunicationManager
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.scanlogin.ScanLoginManager
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.constant.BroadcastConstants
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.gamekit.fau.FauKitServiceFactory
import com.galnotra.sdk.gamekit.fau.FauResultCallback
import com.galnotra.sdk.presetdata.LLHLogPresetDataType
import com.galnotra.sdk.presetdata.PresetDataManager
import com.galnotra.sdk.report.LLHReport
import com.galnotra.sdk.webkit.LLWebBizHandler
import com.galnotra.sdk.webkit.LLWebFileAccessHandler
import com.galnotra.sdk.webkit.LLWebJSBridge
import com.galnotra.sdk.webkit.LLWebMiniProConfig
import com.galnotra.sdk.webkit.LLWebShareHandler
import com.galnotra.sdk.webkit.LLWebView
import com.galnotra.sdk.webkit.SimpleShareMedia
import com.galnotra.sdk.webkit.SimpleShareText
import com.galnotra.sdk.webkit.WebShareLink
import com.galnotra.sdk.webkit.WebShareMedia
import com.galnotra.sdk.webkit.WebShareText
import com.galnotra.sdk.webkit.bridge.JSBridgeMsgSender
import org.json.JSONObject

/**
 * The SDK's handlers for the LLWeb JS bridge of a web activity: info from the SDK's config, account
 * and device, uploads through FAU, shares through the system share sheet.
 */
class JsBridgeFactory(private val host: Activity) {

    /**
     * The same object is returned every time, since it holds no fields.
     */
    fun getFileInstance(): LLWebFileAccessHandler = FileHandler

    fun getBizInstance(activity: Activity): LLWebBizHandler = BizHandler(activity)

    fun getShareInstance(activity: Activity): LLWebShareHandler = ShareHandler

    private object FileHandler : LLWebFileAccessHandler {
        /**
         * Uploads under the current user's app uid, or 0 when there is no account service or no
         * user. Progress is ignored. A success passes the description as the url, and a failure
         * passes "errorCode description" as the error.
         */
        override fun uploadFile(path: String, callback: (url: String?, error: String?) -> Unit) {
            val fau = FauKitServiceFactory.getInstance()
            val uid = ServiceManager.getInstance().get(AccountService::class.java)?.getCurrentUser()?.appUid ?: 0L
            fau.uploadFile(path, uid, object : FauResultCallback {
                override fun onProgress(progress: Float) {}

                override fun onResult(isSuccess: Boolean, errorCode: Int, description: String?) {
                    if (isSuccess) callback(description, null) else callback(null, "$errorCode $description")
                }
            })
        }
    }

    /**
     * The activity given here is used only to find the web view that getBizInfo answers through.
     * The other calls use only the activity passed to them, if any.
     */
    private class BizHandler(private val activity: Activity) : LLWebBizHandler {

        /** The page's web view, through which answers go back to it. */
        private fun sender(): JSBridgeMsgSender? {
            // A depth-first search that returns the first LLWebView met in child order. The
            // LLWebView check comes before the ViewGroup check, so a web view's own children are
            // never searched.
            fun find(v: View): LLWebView? = when (v) {
                is LLWebView -> v
                is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
                else -> null
            }
            // Null when the window is not there or holds no LLWebView. In that case the answer is
            // dropped.
            return activity.window?.decorView?.let { find(it) }
        }

        /**
         * Builds JSON for a known funcName; params is never read. Unknown names, and getUserInfo
         * without a logged-in user, give null data and so ERR_UNKNOWN. Note that the reply is
         * posted through the activity passed in here, but sender searches this handler's own
         * activity.
         */
        override suspend fun getBizInfo(activity: Activity, funcName: String, params: String) {
            val data: JSONObject? = when (funcName) {
                "getUserInfo" -> ServiceManager.getInstance().get(AccountService::class.java)?.getCurrentUser()?.let {
                    // lilith_id and open_id become empty strings when unset.
                    JSONObject().put("app_uid", it.appUid).put("app_token", it.appToken)
                        .put("lilith_id", it.userInfo.lilithId ?: "").put("open_id", it.userInfo.gmOpenId ?: "")
                }
                "getSystemInfo" -> JSONObject()
                    .put("platform", "android").put("os_version", Build.VERSION.RELEASE).put("model", Build.MODEL)
                    .put("brand", Build.BRAND).put("locale", DeviceUtils.getLilithLanguageCode(SDKConfig.getLocale()))
                    .put("sdk_version", AppUtils.getSDKVersionName(activity) ?: "")
                "getCommonInfo" -> JSONObject(HttpsEngine.getInstance().requestParamsWrapper.getCommonParams())
                "getSLSTrackingParams" -> JSONObject(LLHReport.getSLSCommonParam())
                "getAccountPresetParams" -> JSONObject(PresetDataManager.getPresetData(LLHLogPresetDataType.ACCOUNT))
                "getPaymentPresetParams" -> JSONObject(PresetDataManager.getPresetData(LLHLogPresetDataType.PAY))
                else -> null
            }
            // sendMsgToJS touches the web view, which must be used on the UI thread, while this
            // suspend function may run on another thread.
            activity.runOnUiThread {
                sender()?.sendMsgToJS(funcName, if (data != null) LLWebJSBridge.ERR_NONE else LLWebJSBridge.ERR_UNKNOWN, data)
            }
        }

        /** {"status", "order_id"}: the page's purchase, told to the game's pay observers as a pay result (status 1 or 2: paid). */
        override fun notifyPurchaseResult(activity: Activity, params: String) {
            LLog.reportTraceLog(TAG, "notifyPurchaseResult: $params")
            // Malformed params make JSONObject throw, so no broadcast is sent.
            val json = JSONObject(params)
            // Any other status counts as not paid, including a missing one, which optInt reads as
            // 0. For example, status 3 sends success false with error code -1.
            val paid = json.optInt("status") == 1 || json.optInt("status") == 2
            // The broadcast is limited to this app's package. The order id travels as the item id.
            activity.sendBroadcast(Intent(BroadcastConstants.getRequiredAction(activity)).setPackage(activity.packageName)
                .putExtra(BroadcastConstants.ATTR_TYPE, BroadcastConstants.TYPE_PAY)
                .putExtra(BroadcastConstants.ATTR_SUCCESS, paid)
                .putExtra(BroadcastConstants.ATTR_ITEM_ID, json.optString("order_id"))
                .putExtra(BroadcastConstants.ATTR_PAY_TYPE, PayType.TYPE_NONE)
                .putExtra(BroadcastConstants.ATTR_ERR_CODE, if (paid) 0 else -1))
        }

        /** {"eventName", "data"}: the page's event for the SDK's event log. */
        override fun report(activity: Activity, params: String) {
            val json = JSONObject(params)
            // data is passed as its JSON text, or null when absent. A missing eventName becomes an
            // empty string.
            LilithSDK.getInstance().reportJsonToLilithImmediate(json.optString("eventName"), json.opt("data")?.toString())
        }

        /** {"type", "content": {name: value}}: a client log line. */
        override fun reportClientLog(activity: Activity, params: String) {
            val json = JSONObject(params)
            val content = json.optJSONObject("content")
            // Each content value is read with optString. Without a content object the map is null.
            val map = content?.keys()?.asSequence()?.associateWithTo(HashMap()) { content.optString(it) }
            LLHReport.sendClientLog(json.optString("type"), map)
        }

        /** Hands the page's commands to the game's listener (MainActivity.RegisterJSCommunication). */
        override fun sendCommandsToGame(params: String?) {
            // params may be null and is forwarded unchanged.
            LLHJSCommunicationManager.notifyGame(params)
        }

        /** The scanner of scan login: a scanned login link opens its authorisation page. */
        override fun startQRCodeScanner(activity: Activity) {
            ScanLoginManager.scanLogin(activity)
        }

        /** The account screens, and the player support page with the page's params as its ext info. */
        override fun openNativeView(activity: Activity, view: String, params: String): Boolean {
            // An unknown view name returns false without opening anything. The four known names
            // return true after starting their screen, and only psp reads params.
            when (view) {
                "bind" -> LilithSDK.getInstance().startBindAccount(activity)
                "switchAccount" -> LilithSDK.getInstance().showSwitchAccount(activity)
                "pass" -> AccountNavigator.showSetPassword(activity, null, false, true)
                "psp" -> LilithSDK.getInstance().showCustomerServicePage(params)
                else -> return false
            }
            return true
        }
    }

    /** Shares through the system share sheet: text, or a file with its text. */
    private object ShareHandler : LLWebShareHandler {
        override fun shareText(activity: Activity, platform: String, text: WebShareText, callback: (Boolean) -> Unit) {
            // Only a SimpleShareText with content is shared. Any other text reports false without
            // opening the share sheet.
            val content = (text as? SimpleShareText)?.content
            callback(content != null && send(activity, Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, content)))
        }

        /**
         * Link sharing is not handled here: the callback always receives false.
         */
        override fun shareLink(activity: Activity, platform: String, link: WebShareLink, callback: (Boolean) -> Unit) =
            callback(false)

        override fun shareMedia(activity: Activity, platform: String, media: WebShareMedia, callback: (Boolean) -> Unit) {
            val m = media as? SimpleShareMedia
            val uri = m?.path?.takeIf { it.startsWith("content://") }?.let { android.net.Uri.parse(it) }
            callback(uri != null && send(activity, Intent(Intent.ACTION_SEND).setType("*/*")
                .putExtra(Intent.EXTRA_STREAM, uri).putExtra(Intent.EXTRA_TEXT, m?.content)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)))
        }

        /**
         * Mini programs are not supported; the callback always receives false.
         */
        override fun openMiniProgram(activity: Activity, config: LLWebMiniProConfig, callback: (Boolean) -> Unit) =
            callback(false)

        /**
         * True once the chooser has started, and false when startActivity throws. The result does
         * not show whether the user finished sharing.
         */
        private fun send(activity: Activity, intent: Intent) =
            runCatching { activity.startActivity(Intent.createChooser(intent, null)) }.isSuccess
    }

    companion object {
        private const val TAG = "JsBridgeFactory"
    }
}

/*
 * Exposes native features to JavaScript running in a WebView: each @JavascriptInterface method
 * takes one optional string, usually JSON, and hands it to the UI handler, the optional business
 * handler, or a bridge extension function that receives this bridge. Several methods first pass
 * the string through checkParamValid, which rejects null, blank and the literal "undefined".
 * Methods that change the screen hop to the main thread with runOnUiThread and report back through
 * _msgSender with a success or fail message keyed by the method name. Info queries run as
 * coroutines in the supplied scope. The bridge observes the activity's lifecycle from
 * construction, and on destroy it removes event listeners through deleteEventListenerExt.
 */
package com.galnotra.sdk.webkit

import android.app.Application
import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import android.webkit.JavascriptInterface
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.galnotra.sdk.webkit.bridge.addEventListenerExt
import com.galnotra.sdk.webkit.bridge.canIOpenExt
import com.galnotra.sdk.webkit.bridge.chooseMediaExt
import com.galnotra.sdk.webkit.bridge.deleteEventListenerExt
import com.galnotra.sdk.webkit.bridge.exitAppExt
import com.galnotra.sdk.webkit.bridge.getClipboardDataExt
import com.galnotra.sdk.webkit.bridge.getImageInfoExt
import com.galnotra.sdk.webkit.bridge.getVideoInfoExt
import com.galnotra.sdk.webkit.bridge.hideLoadingExt
import com.galnotra.sdk.webkit.bridge.openCameraExt
import com.galnotra.sdk.webkit.bridge.openExternalBrowserExt
import com.galnotra.sdk.webkit.bridge.openMiniProgramExt
import com.galnotra.sdk.webkit.bridge.openNativeBindViewExt
import com.galnotra.sdk.webkit.bridge.openNativePSPExt
import com.galnotra.sdk.webkit.bridge.openNativePassViewExt
import com.galnotra.sdk.webkit.bridge.openNativeSwitchAccountViewExt
import com.galnotra.sdk.webkit.bridge.openSystemPageExt
import com.galnotra.sdk.webkit.bridge.openWebViewExt
import com.galnotra.sdk.webkit.bridge.requestAlbumAuthorizationExt
import com.galnotra.sdk.webkit.bridge.rotateScreenExt
import com.galnotra.sdk.webkit.bridge.saveMediaToAlbumExt
import com.galnotra.sdk.webkit.bridge.setClipboardDataExt
import com.galnotra.sdk.webkit.bridge.shareActivityExt
import com.galnotra.sdk.webkit.bridge.shareExt
import com.galnotra.sdk.webkit.bridge.showAlertExt
import com.galnotra.sdk.webkit.bridge.showLoadingExt
import com.galnotra.sdk.webkit.bridge.showToastExt
import com.galnotra.sdk.webkit.bridge.uploadFileToFAUExt
import com.galnotra.sdk.webkit.bridge.vibrateExt
import com.galnotra.sdk.webkit.media.WebMediaChooser
import com.galnotra.sdk.webkit.media.WebMediaDownloader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The activity goes to the base class, and the methods below use it as `activity`. Only uiHandler
 * is required. When bizHandler, fileHandler or shareHandler is null, every call in this class that
 * goes through it uses ?. and does nothing.
 */
class LLWebJSBridge (
    activity: ComponentActivity,
    val coroutineScope: CoroutineScope,
    val uiHandler: LLWebUIHandler,
    val bizHandler: LLWebBizHandler? = null,
    val fileHandler: LLWebFileAccessHandler? = null,
    val shareHandler: LLWebShareHandler? = null
) : LLWebBaseJSBridge(activity), LifecycleEventObserver {

    /**
     * Used as the log tag for every Log call in this class.
     */
    internal val TAG = "LLWebJSBridge"

    /**
     * One downloader and one chooser are created per bridge. The chooser is bound to the activity
     * it was built with.
     */
    internal val _mediaDownloader = WebMediaDownloader()
    internal val _mediaChooser = WebMediaChooser(activity)

    /**
     * Numeric result codes. Zero means no error, and each failure kind has its own negative value.
     */
    companion object {
        /**
         * 无错误
         */
        const val ERR_NONE = 0
        /**
         * 未知错误
         */
        const val ERR_UNKNOWN = -1
        /**
         * 参数错误
         */
        const val ERR_PARAMS = -400
        /**
         * 安全相关错误
         */
        const val ERR_SAFETY = -401
    }

    /**
     * Both lists start empty and belong to this bridge instance. They are internal, so other code
     * in the module can add to them or read them.
     */
    internal val _activityLifecycleObservers = mutableListOf<Application.ActivityLifecycleCallbacks>()
    internal val _appLifecycleEventObservers = mutableListOf<LifecycleEventObserver>()

    init {
        // Registering in init means the bridge is already observing when construction finishes, so
        // onStateChanged needs no separate setup call.
        activity.lifecycle.addObserver(this@LLWebJSBridge)

    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Only ON_DESTROY triggers work. Every other lifecycle event falls into the empty else
        // branch.
        when(event) {
            Lifecycle.Event.ON_DESTROY  -> {
                detach()
            }
            else -> {}
        }
    }

    private fun detach() {
        // Passes this bridge so the extension can remove the listeners that were added for it.
        deleteEventListenerExt(this@LLWebJSBridge)

    }


    @JavascriptInterface
    fun getVersion(params: String?): String {
        // Ignores params and returns VERSION directly to the JavaScript caller.
        return VERSION
    }

    @JavascriptInterface
    fun close(params: String?) {
        Log.d(TAG, "close: $params")
        // Unlike the navigation-bar methods, this calls uiHandler.close() on the calling thread,
        // without runOnUiThread.
        uiHandler.close()
    }

    @JavascriptInterface
    fun closePage(params: String?) {
        Log.d(TAG, "closePage: $params")
        // Does exactly the same as close: it logs and calls uiHandler.close().
        uiHandler.close()
    }


    @JavascriptInterface
    fun openExternalBrowser(params: String?) {
        // The check rejects null, blank and "undefined" before anything is forwarded. The
        // params?.let below is then only needed to get a non-null String for the extension call.
        if (!checkParamValid("openExternalBrowser", params)) {
            return
        }
        params?.let {
            openExternalBrowserExt(this, it)
        }
    }

    @JavascriptInterface
    fun openWebview(params: String?) {
        if (!checkParamValid("openWebview", params)) {
            return
        }
        params?.let {
            openWebViewExt(this, it)
        }
    }

    @JavascriptInterface
    fun openNativeBindView(params: String?) {
        // No checkParamValid here, so only null is filtered out. Blank strings and "undefined"
        // reach the extension unchanged.
        params?.let {
            openNativeBindViewExt(this, it)
        }
    }

    @JavascriptInterface
    fun openNativeSwitchAccountView(params: String?) {
        params?.let {
            openNativeSwitchAccountViewExt(this, it)
        }
    }

    @JavascriptInterface
    fun openNativePassView(params: String?) {
        params?.let {
            openNativePassViewExt(this, it)
        }
    }

    @JavascriptInterface
    fun openNativePSP(params: String?) {
        params?.let {
            openNativePSPExt(this, it)
        }
    }

    @JavascriptInterface
    fun openNativeQRCodeScanner(params: String?) {
        // params is ignored. The scanner only starts when a bizHandler was supplied, and it is
        // started on the main thread.
        activity.runOnUiThread {
            bizHandler?.startQRCodeScanner(activity)
        }
    }

    @JavascriptInterface
    fun openSystemPage(params: String?) {
        if (!checkParamValid("openSystemPage", params)) {
            return
        }
        params?.let {
            // Forwards the raw string after validation. Any parsing is left to the extension.
            openSystemPageExt(this, it)
        }
    }

    @JavascriptInterface
    fun redirect2MP(params: String?) {
        if (!checkParamValid("redirect2MP", params)) {
            return
        }
        params?.let {
            // Validated like openExternalBrowser, then forwarded to openMiniProgramExt.
            openMiniProgramExt(this, it)
        }
    }

    @JavascriptInterface
    fun setNavigationBar(params: String?) {
        if (!checkParamValid("setNavigationBar", params)) {
            return
        }
        params?.let {
            activity.runOnUiThread {
                // Parsing happens inside the UI-thread block, so a JSON or color error is caught
                // here and turned into a fail message. optString returns "" for a missing key, and
                // Color.parseColor throws on "". So
                // {"title":"A","titleColor":"#FFFFFF","bgColor":"#000000"} succeeds, while
                // omitting bgColor sends fail.
                try {
                    val js = JSONObject(it)
                    val title = js.optString("title")
                    val titleColor = js.optString("titleColor")
                    val bgColor = js.optString("bgColor")
                    uiHandler.configNavigationBar(title, Color.parseColor(titleColor), Color.parseColor(bgColor))
                    _msgSender?.sendSuccessSimpleMsgToJS("setNavigationBar")
                }catch (ex: Exception) {
                    Log.e(TAG, "setNavigationBar error!", ex)
                    _msgSender?.sendFailMsgToJS("setNavigationBar")
                }
            }

        }
    }

    @JavascriptInterface
    fun hideNavigationBar(params: String?) {
        Log.d(TAG, "hideNavigationBar: $params")
        activity.runOnUiThread {
            // The same pattern is used by every show/hide method below: call the handler on the
            // main thread, send a success message named after the method, and turn any exception
            // into a fail message with the same name.
            try {
                uiHandler.hideNavigationBar()
                _msgSender?.sendSuccessSimpleMsgToJS("hideNavigationBar")
            }catch (ex: Exception) {
                Log.e(TAG, "hideNavigationBar error!", ex)
                _msgSender?.sendFailMsgToJS("hideNavigationBar")
            }

        }


    }

    @JavascriptInterface
    fun showNavigationBar(params: String?) {
        Log.d(TAG, "showNavigationBar: $params")
        activity.runOnUiThread {
            try {
                // Null params gives a null json, so both flags default to true. For example,
                // {"showBackBtn":false} hides only the back button. A non-JSON string makes
                // JSONObject throw, which sends fail.
                val json = params?.let { JSONObject(it) }
                val showBackBtn = json?.optBoolean("showBackBtn", true)?: true
                val showCloseBtn = json?.optBoolean("showCloseBtn", true)?: true
                uiHandler.showNavigationBar(showBackBtn, showCloseBtn)
                _msgSender?.sendSuccessSimpleMsgToJS("showNavigationBar")
            }catch (ex: Exception) {
                Log.e(TAG, "showNavigationBar error!", ex)
                _msgSender?.sendFailMsgToJS("showNavigationBar")
            }

        }

    }

    @JavascriptInterface
    fun showProgressBar(params: String?) {
        Log.d(TAG, "showProgressBar: $params")
        activity.runOnUiThread {
            try {
                // The handler takes a visibility flag: this method passes true, and
                // hideProgressBar passes false.
                uiHandler.progressBarVisible(true)
                _msgSender?.sendSuccessSimpleMsgToJS("showProgressBar")
            }catch (ex: Exception) {
                Log.e(TAG, "showProgressBar error!", ex)
                _msgSender?.sendFailMsgToJS("showProgressBar")
            }

        }

    }

    @JavascriptInterface
    fun hideProgressBar(params: String?) {
        Log.d(TAG, "hideProgressBar: $params")
        activity.runOnUiThread {
            try {
                uiHandler.progressBarVisible(false)
                _msgSender?.sendSuccessSimpleMsgToJS("hideProgressBar")
            }catch (ex: Exception) {
                Log.e(TAG, "hideProgressBar error!", ex)
                _msgSender?.sendFailMsgToJS("hideProgressBar")
            }

        }

    }

    @JavascriptInterface
    fun hideBackBtn(params: String?) {
        Log.d(TAG, "hideBackBtn: $params")
        activity.runOnUiThread {
            try {
                // backBtnVisible and closeBtnVisible below use the same true/false convention as
                // progressBarVisible.
                uiHandler.backBtnVisible(false)
                _msgSender?.sendSuccessSimpleMsgToJS("hideBackBtn")
            }catch (ex: Exception) {
                Log.e(TAG, "hideBackBtn error!", ex)
                _msgSender?.sendFailMsgToJS("hideBackBtn")
            }

        }

    }

    @JavascriptInterface
    fun showBackBtn(params: String?) {
        Log.d(TAG, "showBackBtn: $params")
        activity.runOnUiThread {
            try {
                uiHandler.backBtnVisible(true)
                _msgSender?.sendSuccessSimpleMsgToJS("showBackBtn")
            }catch (ex: Exception) {
                Log.e(TAG, "showBackBtn error!", ex)
                _msgSender?.sendFailMsgToJS("showBackBtn")
            }

        }

    }

    @JavascriptInterface
    fun hideCloseBtn(params: String?) {
        Log.d(TAG, "hideCloseBtn: $params")
        activity.runOnUiThread {
            try {
                uiHandler.closeBtnVisible(false)
                _msgSender?.sendSuccessSimpleMsgToJS("hideCloseBtn")
            }catch (ex: Exception) {
                Log.e(TAG, "hideCloseBtn error!", ex)
                _msgSender?.sendFailMsgToJS("hideCloseBtn")
            }

        }


    }

    @JavascriptInterface
    fun showCloseBtn(params: String?) {
        Log.d(TAG, "showCloseBtn: $params")
        activity.runOnUiThread {
            try {
                uiHandler.closeBtnVisible(true)
                _msgSender?.sendSuccessSimpleMsgToJS("showCloseBtn")
            }catch (ex: Exception) {
                Log.e(TAG, "showCloseBtn error!", ex)
                _msgSender?.sendFailMsgToJS("showCloseBtn")
            }

        }

    }

    @JavascriptInterface
    fun showLoading(params: String?) {
        Log.d(TAG, "showLoading: $params")
        params?.let {
            // Also passes the activity so the extension has a context for the loading UI. Null
            // params means nothing is shown.
            showLoadingExt(this, this.activity, it)
        }
    }

    @JavascriptInterface
    fun hideLoading(params: String?) {
        Log.d(TAG, "hideLoading: $params")
        // Needs no params, so hideLoading runs even when the JavaScript side passes null.
        hideLoadingExt(this, this.activity)
    }

    @JavascriptInterface
    fun showCamera(params: String) {
        Log.d(TAG, "showCamera: $params")
        activity.runOnUiThread {
            // params is only logged. openCameraExt receives just the bridge and runs on the main
            // thread.
            openCameraExt(this)
        }
    }

    @JavascriptInterface
    fun setWebViewBg(params: String?) {
        if (!checkParamValid("setWebViewBg", params)) {
            return
        }
        activity.runOnUiThread {
            try {
                // checkParamValid has already ensured params is a non-blank string here.
                val js = JSONObject(params)
                val bgColor = js.optString("bgColor")
                // An empty or missing bgColor sends neither success nor fail. An unparseable color
                // throws, which sends fail.
                if (!TextUtils.isEmpty(bgColor)) {
                    uiHandler.setWebViewBGColor(Color.parseColor(bgColor))
                    _msgSender?.sendSuccessSimpleMsgToJS("setWebViewBg")
                }
            }catch (ex: Exception) {
                Log.e(TAG, "setWebViewBg error!", ex)
                _msgSender?.sendFailMsgToJS("setWebViewBg")
            }

        }

    }

    @JavascriptInterface
    fun rotateScreen(params: String?) {
        Log.d(TAG, "rotateScreen: $params")
        params?.let {
            // Forwards the raw string without validation. Only null is skipped.
            rotateScreenExt(this, it)
        }
    }

    // 振动
    @JavascriptInterface
    fun vibrate(params: String?) {
        // Like the media, clipboard, toast and alert methods below, this only skips null and
        // passes the string on unparsed.
        params?.let {
            vibrateExt(this, it)
        }
    }

    // 获取剪贴板数据
    @JavascriptInterface
    fun getClipboardData(params: String?) {
        params?.let {
            getClipboardDataExt(this, it)
        }
    }

    // 设置剪贴板数据
    @JavascriptInterface
    fun setClipboardData(params: String?) {
        params?.let {
            setClipboardDataExt(this, it)
        }
    }

    // 请求相册权限
    @JavascriptInterface
    fun requestAlbumAuthorization(params: String?) {
        params?.let {
            requestAlbumAuthorizationExt(this, it)
        }
    }
    // 选择媒体
    @JavascriptInterface
    fun chooseMedia(params: String?) {
        params?.let {
            chooseMediaExt(this, it)
        }
    }

    // 获取图片信息
    @JavascriptInterface
    fun getImageInfo(params: String?) {
        params?.let {
            getImageInfoExt(this, it)
        }
    }

    // 获取视频信息
    @JavascriptInterface
    fun getVideoInfo(params: String?) {
        params?.let {
            getVideoInfoExt(this, it)
        }
    }

    // 保存媒体到相册
    @JavascriptInterface
    fun saveMediaToAlbum(params: String?) {
        params?.let {
            saveMediaToAlbumExt(this, it)
        }
    }

    // 上传文件
    @JavascriptInterface
    fun uploadFileToFAU(params: String?) {
        params?.let {
            uploadFileToFAUExt(this, it)
        }
    }


    // 显示Toast
    @JavascriptInterface
    fun showToast(params: String?) {
        params?.let {
            showToastExt(this, it)
        }
    }

    // 显示Alert
    @JavascriptInterface
    fun showAlert(params: String?) {
        params?.let {
            showAlertExt(this, it)
        }
    }

    // 退出App
    @JavascriptInterface
    fun exitApp(params: String?) {
        // Ignores params and calls exitAppExt even when params is null.
        exitAppExt(this)
    }

    // 检查三方App能否打开
    @JavascriptInterface
    fun canIOpen(params: String?) {
        params?.let {
            canIOpenExt(this, it)
        }
    }

    // 分享
    @JavascriptInterface
    fun share(params: String?) {
        params?.let {
            shareExt(this, it)
        }
    }

    @JavascriptInterface
    fun shareActivity(params: String?) {
        params?.let {
            // Passes the activity along with the string, like showLoading and addEventListener.
            shareActivityExt(this, this.activity, it)
        }
    }

    @JavascriptInterface
    fun addEventListener(params: String?) {
        params?.let {
            // Listeners registered through this extension are removed by detach when the activity
            // is destroyed.
            addEventListenerExt(this, this.activity, it)
        }
    }

    @JavascriptInterface
    fun getUserInfo(params: String?) {
        if (!checkParamValid("getUserInfo", params)) {
            return
        }
        // Any string that passed checkParamValid is non-blank, so this test holds for every call
        // that reaches it. getBizInfo gets the JS method name as funcName, and the business
        // handler tells the queries apart by that string.
        if (params?.isNotBlank() == true) {
            getBizInfo("getUserInfo", params)
        }
    }

    @JavascriptInterface
    fun getSystemInfo(params: String?) {
        if (!checkParamValid("getSystemInfo", params)) {
            return
        }
        if (params?.isNotBlank() == true) {
            getBizInfo("getSystemInfo", params)
        }
    }

    @JavascriptInterface
    fun getCommonInfo(params: String?) {
        if (!checkParamValid("getCommonInfo", params)) {
            return
        }
        if (params?.isNotBlank() == true) {
            getBizInfo("getCommonInfo", params)
        }
    }

    @JavascriptInterface
    fun getSLSTrackingParams(params: String?) {
        if (!checkParamValid("getSLSTrackingParams", params)) {
            return
        }
        if (params?.isNotBlank() == true) {
            getBizInfo("getSLSTrackingParams", params)
        }
    }

    @JavascriptInterface
    fun getAccountPresetParams(params: String?) {
        // The label given to checkParamValid only appears in logs. The name the business handler
        // receives is the one passed to getBizInfo, "getAccountPresetParams".
        if (!checkParamValid("getPresetAccountParams", params)) {
            return
        }
        if (params?.isNotBlank() == true) {
            getBizInfo("getAccountPresetParams", params)
        }
    }

    @JavascriptInterface
    fun getPaymentPresetParams(params: String?) {
        // As above, "getPresetPaymentParams" is only a log label, and the handler receives
        // "getPaymentPresetParams".
        if (!checkParamValid("getPresetPaymentParams", params)) {
            return
        }
        if (params?.isNotBlank() == true) {
            getBizInfo("getPaymentPresetParams", params)
        }
    }

    @JavascriptInterface
    fun sendCommandsToGame(params: String?) {
        Log.d(TAG, "sendCommandsToGame: ")
        try {
            // params is passed through even when null. An exception from the handler is logged
            // rather than thrown back into the JavaScript call.
            bizHandler?.sendCommandsToGame(params)
        }catch (e: Exception){
            Log.e(TAG, "RepostMsg: ", e)
        }
    }

    @JavascriptInterface
    fun ReportMsg(params: String?) {
        // A null params skips the report entirely. An exception from the handler is caught and
        // logged, so it never reaches the WebView caller.
        if (params!=null){
            try {
                bizHandler?.report(activity, params)
            }catch (e: Exception){
                Log.e(TAG, "RepostMsg: ", e)
            }
        }

    }

    @JavascriptInterface
    fun reportClientLog(params: String?) {
        if (params!=null){
            try {
                // Same null check and catch-and-log handling as ReportMsg, using the handler's
                // reportClientLog.
                bizHandler?.reportClientLog(activity,params)
            }catch (e: Exception){
                Log.e(TAG, "RepostMsg: ", e)
            }
        }
    }

    @JavascriptInterface
    fun notifyPurchaseResult(params: String?) {
        if (params!=null){
            try {
                // Same null check and catch-and-log handling as ReportMsg. The activity is passed
                // along with the raw string.
                bizHandler?.notifyPurchaseResult(activity, params)
            }catch (e: Exception){
                Log.e(TAG, "RepostMsg: ", e)
            }
        }
    }

    // Fetches the requested info from the business handler in the bridge's coroutine scope
    private fun getBizInfo(funcName: String, params: String): Job {
        // The returned Job is ignored by every caller in this class. If bizHandler is null, the
        // coroutine finishes without doing anything. Cancelling coroutineScope also drops any
        // query still pending.
        return coroutineScope.launch {
            bizHandler?.getBizInfo(activity, funcName, params)
        }
    }

    private fun checkParamValid(funcName: String, params: String?): Boolean {
        // Every checked call is logged at debug level, including its raw params.
        Log.d(TAG, "$funcName, $params")
        // The "undefined" comparison is exact and case-sensitive. For example, "  " and
        // "undefined" return false, while "{}" and "Undefined" return true.
        if (params.isNullOrBlank() || "undefined" == params) {
            Log.e(TAG, "$funcName, str invalid $params")
            return false
        }
        return true
    }
}

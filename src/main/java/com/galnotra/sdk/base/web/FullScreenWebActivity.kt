/*
 * A full-screen browser screen that reads WebViewParams from the launching intent, lets subclasses
 * adjust them, builds a title bar, an error panel and an LLWebView wired to a JS bridge, and then
 * loads the URL. Control runs from onCreate through initTitleBar and then initWebView, which calls
 * initBrowser to attach the page and chrome clients. After that, page callbacks drive the progress
 * bar, the loading dialog, the back-button state and the error panel. The fields receiveErr,
 * displayProgress and loading are shared by those callbacks, the refresh/back/close handlers and
 * the LLWebUIHandler methods that page script reaches through the bridge. initTitleBar must run
 * before initWebView, because initWebView and the error handling use mRootView, which initTitleBar
 * assigns.
 */
package com.galnotra.sdk.base.web

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.galnotra.sdk.base.BaseActivity
import com.galnotra.sdk.base.NotifyLifeCycle
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.base.ui.Loading
import com.galnotra.sdk.base.ui.R
import com.galnotra.sdk.base.ui.showLoading
import com.galnotra.sdk.base.ui.view.isTranslucent
import com.galnotra.sdk.common.AndroidBug5497Workaround
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.NotchScreenHelper
import com.galnotra.sdk.common.util.ProcessUtil
import com.galnotra.sdk.common.util.ViewUtils
import com.galnotra.sdk.common.widget.CommonToast
import com.galnotra.sdk.webkit.LLWebBizHandler
import com.galnotra.sdk.webkit.LLWebButtonConfig
import com.galnotra.sdk.webkit.LLWebFileAccessHandler
import com.galnotra.sdk.webkit.LLWebJSBridge
import com.galnotra.sdk.webkit.LLWebShareHandler
import com.galnotra.sdk.webkit.LLWebUIHandler
import com.galnotra.sdk.webkit.LLWebView
import com.galnotra.sdk.webkit.bridge.JSBridgeFunc
import com.galnotra.sdk.webkit.loader.BridgeManager
import com.galnotra.sdk.webkit.utils.PermissionHelper

import org.json.JSONObject

/**
 * 全屏webView
 */
@NotifyLifeCycle
open class FullScreenWebActivity : BaseActivity(), LLWebUIHandler {

    /**
     * Assigned in initWebView and handed to the LLWebView, so page script reaches this activity's
     * LLWebUIHandler methods through it.
     */
    private lateinit var webJSBridge: LLWebJSBridge
    /**
     * Stays null if building the LLWebView throws; onCreate then shows the error panel instead of
     * loading the URL, and every later use goes through a null-safe call.
     */
    protected var webView: LLWebView? = null
    protected var loading: Loading? = null
    /**
     * From here down, the lateinit views are bound in initTitleBar, except errPanelContainer and
     * webViewContainer, which initWebView binds. Reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var mRootView: RelativeLayout
    protected lateinit var ivClose: ImageView
    protected lateinit var ivReturn: ImageView
    protected lateinit var ivFresh: ImageView
    private lateinit var errPanelContainer: LinearLayout
    protected lateinit var pb: ProgressBar
    protected lateinit var webViewContainer: LinearLayout
    protected lateinit var safeAreaView: View
    protected lateinit var header: ViewGroup
    protected lateinit var headerArea: ViewGroup
    protected lateinit var tvTitle: TextView

    /** 是否发生加载错误  */
    protected var receiveErr = false
    /**
     * Stays null when assistActivity throws, and onConfigurationChanged then skips the height
     * update.
     */
    private var androidBug5497Workaround: AndroidBug5497Workaround? = null

    /**
     * Built as a property initializer, so it exists before onCreate runs; ensureFilePermissions
     * passes it on for each permission request.
     */
    private val permissionHelper: PermissionHelper = PermissionHelper(this as ComponentActivity)
    /**
     * The default has an empty URL, which makes onCreate finish unless the intent or
     * overrideLaunchParams supplies a real one.
     */
    protected var webParams = WebViewParams("") // webView参数
    /**
     * displayLoading, loadingContent and displayProgress are overwritten from webParams in
     * onCreate. displayProgress can also be changed by the page through progressBarVisible.
     */
    protected var displayLoading = true // webView加载页面时是否显示loading，默认true
    protected var loadingContent: String = ""
    protected var displayProgress = true // 顶部进度条是否显示

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent?.let { i ->
            try {
                // A missing extra, or one that is not a WebViewParams, falls back to empty-URL
                // params, which the check below then rejects.
                webParams = i.getSerializableExtra("extra_params") as? WebViewParams ?: WebViewParams("")
            } catch (e: Exception) {
                LLog.e(TAG, "Parse intent exception", e)
                finish()
                // Because let is inline, this returns from onCreate itself, before any layout is
                // set.
                return
            }
        }
        // The subclass hook runs before the URL check, so a subclass can supply a URL even when
        // the intent carries none.
        webParams = overrideLaunchParams(webParams)

        if (TextUtils.isEmpty(webParams.url)) {
            LLog.e(TAG, "webview url is empty")
            finish()
            return
        }

        displayLoading = webParams.isShowLoading
        loadingContent = webParams.loadingContent ?: ""
        displayProgress = webParams.isShowProgress
        // -1 means keep the existing orientation; any other value is passed straight to
        // requestedOrientation.
        if (webParams.orientation != -1) {
            requestedOrientation = webParams.orientation
        }

        // The layout must be set before initTitleBar and initWebView look up their views.
        setContentView(R.layout.lilith_sdk_web_browser)
        initTitleBar()
        initWebView()
        // This hook runs once the views and webView exist but before the URL is loaded.
        handleUrlQueryParams()

        NotchScreenHelper().apply {
            // The callback gets the safe-area insets. The top inset becomes the height of
            // safeAreaView, which pushes the header below the cutout; for example, a top inset of
            // 80 px gives an 80 px spacer.
            initNotchScreenParam(this@FullScreenWebActivity, window) {
                LLog.d(TAG, "safeAreaInset: $it")
                try {
                    safeAreaView.layoutParams?.apply {
                        height = it.top
                        safeAreaView.layoutParams = this
                    }
                } catch (e: Throwable) {
                    // layout failures are ignored
                }

                // All four insets being zero means no cutout was reported, so the hard-coded
                // adjustment for one device model is tried instead.
                if (it.left == 0 && it.top == 0 && it.right == 0 && it.bottom == 0) {
                    compatSpecialDeviceCutout()
                }
            }
        }

        // load url
        webView?.apply {
            // The loading dialog is kept in a field so updateUIOnPageFinished can dismiss it and
            // handleRefresh can show it again.
            webView?.loadUrl(webParams.url)
            if (displayLoading) {
                loading = this@FullScreenWebActivity.showLoading(loadingContent, true, 0L)
            }
            // Every function registered in BridgeManager is injected through the overridable
            // injectJSMethod. This happens after loadUrl is called, in the same onCreate pass.
            val funMap = BridgeManager.instance.getAll()
            for ((key, value) in funMap) {
                LLog.d(TAG, "key = $key, value = $value")
                injectJSMethod(key, value)
            }
        } ?: let {
            // With no webView there is no view to hide, so only the error panel is shown, with
            // code -1.
            onWebViewReceivedError(null, -1, "webview init failed")
        }

        try {
            // A failure here is only logged, and the field stays null.
            androidBug5497Workaround = AndroidBug5497Workaround.assistActivity(this)
        } catch (ignore: Exception) {
            LLog.w(TAG, "assistActivity error", ignore)
        }
    }

    /**
     * Matches one device by its model, manufacturer and device strings, and moves the close button
     * 40 dp in from the end edge.
     */
    private fun compatSpecialDeviceCutout() {
        if (Build.MODEL == "MRR-W29" && Build.MANUFACTURER == "HUAWEI" && Build.DEVICE == "HWMRR-Q") {
            (ivClose.layoutParams as RelativeLayout.LayoutParams).let {
                it.marginEnd = ViewUtils.dp2px(this, 40f).toInt()
            }
        }
    }

    private fun initTitleBar() {
        mRootView = findViewById(R.id.webview_root)
        safeAreaView = findViewById(R.id.view_safe_area)
        header = findViewById(R.id.common_title)
        headerArea = findViewById(R.id.layout_header_area)
        tvTitle = findViewById(R.id.tv_common_title_context)
        ivReturn = findViewById(R.id.iv_common_title_return)
        ivClose = findViewById(R.id.iv_common_title_close)
        ivFresh = findViewById(R.id.iv_common_title_refresh)
        pb = findViewById(R.id.progress_bar)
        // The title may be null; onReceivedTitle then fills it in from the page.
        tvTitle.text = webParams.title
        // Color.parseColor throws on a malformed string, and the single catch skips everything
        // after the failing step. For example, an invalid bgHeader leaves bgTitle and bgProgress
        // unapplied. Resource ids of 0 or less keep the layout's default icons.
        try {
            ivClose.visibility = if (webParams.showCloseBtn) View.VISIBLE else View.GONE
            if (webParams.closeRes > 0) {
                ivClose.setImageResource(webParams.closeRes)
            }
            if (webParams.returnRes > 0) {
                ivReturn.setImageResource(webParams.returnRes)
            }
            if (webParams.refreshRes > 0) {
                ivFresh.setImageResource(webParams.refreshRes)
            }

            if (!webParams.bgHeader.isNullOrEmpty()) {
                header.setBackgroundColor(Color.parseColor(webParams.bgHeader))
            }
            if (!webParams.bgTitle.isNullOrEmpty()) {
                tvTitle.setTextColor(Color.parseColor(webParams.bgTitle))
            }
            if (!webParams.bgProgress.isNullOrBlank()) {
                pb.progressTintList = ColorStateList.valueOf(Color.parseColor(webParams.bgProgress))
            }
        } catch (e: Exception) {
            LLog.e(TAG, "diy resource icon exception", e)
        }

        if (!webParams.isShowHeader) {
            header.visibility = View.GONE
        } else {
            header.visibility = View.VISIBLE
        }

        // The buttons route to the open handlers, so subclass overrides of close, back and refresh
        // apply here too.
        ivClose.setOnClickListener { handleClose() }
        ivReturn.setOnClickListener { handleBack() }
        ivFresh.setOnClickListener { handleRefresh() }

        ivClose.isFocusable = true
        ivReturn.isFocusable = true
        ivFresh.isFocusable = true
    }

    private fun initWebView() {

        try {
            // err panel
            errPanelContainer = findViewById(R.id.container_errPanel)
            // The panel gets the refresh and close actions and is added to its container once.
            // Errors later only toggle the container's visibility.
            ErrorPanelView(this, webParams).getView({ handleRefresh() }, { handleClose() })
                    .apply {
                        layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        errPanelContainer.addView(this)
                    }
        } catch (e: Exception) {
            LLog.e(TAG, "ErrorPanelView init exception", e)
        }

        try {
            // web panel
            webViewContainer = findViewById(R.id.container_webview)
            val jsBridgeFactory = JsBridgeFactory(this)
            // The bridge uses the process-wide lifecycle scope rather than this activity's, so
            // coroutines it launches are not cancelled when this activity is destroyed.
            val lifecycleScope = ProcessLifecycleOwner.get().lifecycleScope
            // The handlers come from open getters, so a subclass can replace any of them; the
            // defaults come from JsBridgeFactory.
            val webFileHandler = getWebFileHandler(jsBridgeFactory)
            val webBizHandler = getWebBizHandler(jsBridgeFactory)
            val webShareHandler = getWebShareHandler(jsBridgeFactory)
            webJSBridge = LLWebJSBridge(this, lifecycleScope,
                    this, webBizHandler, webFileHandler,
                    webShareHandler)
            // A custom user agent is used only when it is not blank.
            webView = if (webParams.ua.isNotBlank()) {
                LLWebView(this, webParams.ua, webJSBridge)
            } else {
                LLWebView(this, webJSBridge)
            }.apply {
                layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
                webViewContainer.addView(this)
            }
        } catch (e: Exception) {
            // webView is assigned only after apply completes, so any exception here leaves it
            // null. The return also skips the background setup and initBrowser.
            LLog.e(TAG, "webView init exception", e)
            return
        }

        try {
            // The root is painted and the WebView made transparent so the color shows through, the
            // same pattern setWebViewBGColor uses.
            if (!TextUtils.isEmpty(webParams.bgWebView)) {
                mRootView.setBackgroundColor(Color.parseColor(webParams.bgWebView))
                webView?.setBackgroundColor(Color.TRANSPARENT)
            }
        } catch (e: Exception) {
            LLog.e(TAG, "set webview bg exception", e)
        }

        initBrowser()
    }

    protected fun updateUIOnPageStarted() {
        // displayProgress is read on each page start, so a change made through progressBarVisible
        // takes effect from the next navigation.
        pb.visibility = if (displayProgress) View.VISIBLE else View.GONE
        updateReturnBtn()
    }

    protected fun updateUIOnPageFinished() {
        // Ends the loading dialog opened in onCreate, by handleRefresh or by showLoading.
        loading?.dismiss()
        pb.visibility = View.GONE
        updateReturnBtn()
    }

    protected fun updateUIOnProgressChanged(newProgress: Int) {
        // WebChromeClient reports progress as 0 to 100, which matches the bar's default maximum.
        pb.progress = newProgress
    }

    private fun initBrowser() {

        webView?.webViewClient = object : WebViewClient() {

            // Any navigation clears an error state first. Returning super's result lets the
            // WebView load the URL itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                handleQueryParams(view, url)
                hideErrorPanel()
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                // The subclass hook runs before the shared UI update.
                this@FullScreenWebActivity.onPageStarted(url)
                LLog.d(TAG, "onPageStarted: canGoBack ${webView?.canGoBack()}")
                updateUIOnPageStarted()

            }

            override fun onPageFinished(view: WebView, url: String) {
                LLog.d(TAG, "onPageFinished")
                this@FullScreenWebActivity.onPageFinished(url)
                updateUIOnPageFinished()

            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
                LLog.d(TAG, "onReceivedError")
                // This goes through the overridable onReceiveError, whose default shows the error
                // panel.
                onReceiveError(view, errorCode, description, failingUrl)
            }

            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse?) {
                LLog.d(TAG, "onReceivedHttpError: ${request.isForMainFrame}")
                // Only main-frame HTTP errors replace the page with the error panel. A failing
                // sub-resource goes to an empty hook, so the page stays visible.
                if (request.isForMainFrame) {
                    this@FullScreenWebActivity.onReceivedHttpError(view, request, errorResponse)
                } else {
                    onReceivedSubFrameHttpError(view, request, errorResponse)
                }
            }
        }

        webView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                updateUIOnProgressChanged(newProgress)
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                LLog.d(TAG, "onReceivedTitle, title = $title")
                // The page title is used only when the params gave none and no error is showing,
                // so an error page's title never replaces it.
                if (webParams.title == null && !receiveErr) {
                    tvTitle.text = title
                }
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                LLog.d("CollegeVerificationActivity", "WebView控制台: ${consoleMessage.message()} -- 来自行 ${consoleMessage.lineNumber()} of ${consoleMessage.sourceId()}")
                // Returning true marks the console message as handled.
                return true
            }
        }
    }

    /**
     * Sets receiveErr so hideErrorPanel and onReceivedTitle react to it. On a translucent root, a
     * separate ErrorPanelView is shown through showErrorPanel instead of the in-layout container.
     */
    private fun onWebViewReceivedError(view: WebView?, errorCode: Int, description: String?) {
        LLog.d(TAG, "onReceivedError， errCode = $errorCode, desc = $description")
        receiveErr = true
        view?.visibility = View.GONE
        if (mRootView.isTranslucent()) {
            ErrorPanelView(this, webParams).showErrorPanel({ handleRefresh() }, { handleClose() })
        } else {
            errPanelContainer.visibility = View.VISIBLE
        }
    }

    private fun updateReturnBtn() {
        // With no history, the button is disabled and faded to 0.2 alpha, so the first page shows
        // it dimmed.
        ivReturn.isEnabled = webView?.canGoBack() ?: false
        ivReturn.alpha = if (webView?.canGoBack() == true) 1.0f else 0.2f
    }

    /**
     * Does nothing unless an error is recorded; otherwise it swaps the panel back for the WebView
     * and clears the flag.
     */
    protected fun hideErrorPanel() {
        if (receiveErr) {
            errPanelContainer.visibility = View.GONE
            webView?.visibility = View.VISIBLE
            receiveErr = false
        }
    }

    protected open fun handleClose() {
        finish()
    }

    protected open fun handleRefresh() {
        // With no webView, refresh does nothing. Otherwise the error state is cleared and the
        // panel hidden before reload, so the reloaded page is visible.
        webView?.let {
            receiveErr = false
            if (displayLoading) loading?.show()
            errPanelContainer.visibility = View.GONE
            it.visibility = View.VISIBLE
            it.reload()
        }
    }

    protected open fun handleBack() {
        // Steps back through page history first, and closes the screen only when no history is
        // left. onBackPressed uses the same path.
        if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            finish()
        }
    }

    protected open fun handleUrlQueryParams() {}
    protected open fun handleQueryParams(view: WebView, url: String) {}
    protected open fun onReceiveError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
        // The default funnels every load error into the shared error display.
        onWebViewReceivedError(view, errorCode, description)
    }

    protected open fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse?) {
        // Uses the HTTP status code, or -1 when there is no response, with an empty description.
        onWebViewReceivedError(view, errorResponse?.statusCode ?: -1, "")
    }

    protected open fun onReceivedSubFrameHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse?) {

    }

    protected open fun onPageStarted(url: String) {}
    protected open fun onPageFinished(url: String) {}

    open fun jsBridgeNotify(str: JSONObject) {}
    protected open fun injectJSMethod(methodName: String, method: JSBridgeFunc) {
        // The default forwards to LLWebView; subclasses can filter or wrap the functions from
        // BridgeManager.
        webView?.injectJsMethod(methodName, method)
    }

    protected open fun getWebFileHandler(factory: JsBridgeFactory): LLWebFileAccessHandler {
        return factory.getFileInstance()
    }

    protected open fun getWebBizHandler(factory: JsBridgeFactory): LLWebBizHandler {
        return factory.getBizInstance(this)
    }

    protected open fun getWebShareHandler(factory: JsBridgeFactory): LLWebShareHandler {
        return factory.getShareInstance(this)
    }

    /**
     * 获取 WebView URL
     */
    fun getCurrentUrl(): String? {
        // Any Throwable raised while reading the URL is logged, and null is returned instead.
        return try {
            webView?.url
        } catch (e: Throwable) {
            LLog.e(TAG, "getCurrentUrl exception $e")
            null
        }
    }

    /**
     * The default returns the params unchanged.
     */
    protected open fun overrideLaunchParams(params: WebViewParams): WebViewParams = params

    override fun onBackPressed() {
        // The system back key follows the same history-first logic as the title bar's back button.
        handleBack()
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recomputes the reference height after a rotation or other configuration change.
        androidBug5497Workaround?.updateOriginalViewHeight(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear runs after super.onDestroy, even when onCreate finished early.
        clear()
    }

    private fun clear() {
        // The WebView is detached from its container before destroy(). If onCreate returned early,
        // webViewContainer was never bound; the resulting exception is caught and logged here.
        try {
            webViewContainer.removeAllViews()
            webView?.destroy()
        } catch (e: Exception) {
            LLog.re(TAG, "clear exception", e)
        }
    }

    companion object {
        const val TAG = "FullScreenWebActivity"
    }

    /**
     * ================================================= LLWebUIHandler
     */
    override fun currentOrientation() = webParams.orientation

    /**
     * The page can recolor the background; the WebView is made transparent so the root color
     * shows.
     */
    override fun setWebViewBGColor(color: Int) {
        mRootView.setBackgroundColor(color)
        webView?.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Shows the header even when the launch params hid it.
     */
    override fun configNavigationBar(title: String, titleColor: Int, bgColor: Int) {
        header.visibility = View.VISIBLE
        tvTitle.text = title
        tvTitle.setTextColor(titleColor)
        header.setBackgroundColor(bgColor)
    }

    override fun hideNavigationBar() {
        header.visibility = View.GONE
    }

    /**
     * Shows the header and sets the close and back buttons independently.
     */
    override fun showNavigationBar(showBackBtn: Boolean, showCloseBtn: Boolean) {
        header.visibility = View.VISIBLE
        ivClose.visibility = if (showCloseBtn) View.VISIBLE else View.GONE
        ivReturn.visibility = if (showBackBtn) View.VISIBLE else View.GONE
    }

    override fun backBtnVisible(visible: Boolean) {
        ivReturn.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun closeBtnVisible(visible: Boolean) {
        ivClose.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun progressBarVisible(visible: Boolean) {
        // Only the flag changes. The bar currently on screen keeps its state until the next page
        // start or finish.
        displayProgress = visible
    }

    override fun showLoading(content: String, delay: Int) {
        // Any earlier dialog is dismissed first, so the field only ever holds one. The delay is
        // widened to Long for dismissDelay.
        loading?.dismiss()
        loading = (this as Context).showLoading(content).apply {
            dismissDelay(delay.toLong())
        }
    }

    override fun hideLoading() {
        loading?.dismiss()
    }

    override fun showToast(content: String, duration: Int) {
        // Durations above 2000 use LENGTH_LONG and anything else uses LENGTH_SHORT; for example,
        // 3000 gives long and 2000 gives short.
        CommonToast.makeCommonText(this, content, if (duration > 2000) {
            Toast.LENGTH_LONG
        } else {
            Toast.LENGTH_SHORT
        }).showAtCenter()
    }

    override fun showAlert(title: String, content: String, buttons: MutableList<LLWebButtonConfig>) {
        // One button becomes the positive action. With two, the first is negative and the second
        // positive. Any other count shows nothing. Null titles fall back to the confirm or cancel
        // strings. The dialog cannot be cancelled, so one button must be pressed.
        if (buttons.size == 1) {
            val btnTitle = buttons[0].title ?: getString(R.string.lilith_sdk_confirm)
            val click = buttons[0].click
            Alert.Builder(this)
                    .setCancelable(false)
                    .setTitle(title)
                    .setMessage(content)
                    .setPositiveButton(btnTitle) { _, _ ->
                        click()
                    }.show()
        } else if (buttons.size == 2) {
            val btnTitle1 = buttons[0].title ?: getString(R.string.lilith_sdk_hint_cancel)
            val click1 = buttons[0].click
            val btnTitle2 = buttons[1].title ?: getString(R.string.lilith_sdk_confirm)
            val click2 = buttons[1].click
            Alert.Builder(this)
                    .setCancelable(false)
                    .setTitle(title)
                    .setMessage(content)
                    .setNegativeButton(btnTitle1) { _, _ -> click1() }
                    .setPositiveButton(btnTitle2) { _, _ -> click2() }
                .show()
        }
    }

    override fun close() {
        // Goes through handleClose, so subclass overrides also apply when the page closes the
        // screen.
        handleClose()
    }

    override fun ensureFilePermissions(permissions: Array<String>, callback: (Boolean) -> Unit) {
        // Delegates to PermissionUtils with the helper created at construction, and reports the
        // result through callback.
        PermissionUtils.ensurePermission(this, permissionHelper, permissions, callback)
    }

    override fun exitApp() {
        // Exits the whole process through ProcessUtil, not just this screen.
        ProcessUtil.exit(this)
    }

}

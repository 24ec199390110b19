package com.galnotra.sdk.base.web

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import com.galnotra.sdk.account.ui.BindActivity
import com.galnotra.sdk.base.js.LLHJSCommunicationManager
import com.galnotra.sdk.base.scanlogin.ScanLoginManager
import com.galnotra.sdk.base.ui.R
import com.galnotra.sdk.webkit.LLWebBaseJSBridge
import com.galnotra.sdk.webkit.LLWebJSBridge
import com.galnotra.sdk.webkit.LLWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FullScreenWebActivityTest {

    @Test
    fun pageOfTheParamsLoadsAndItsBridgeAnswers() {
        val params = WebViewParams("https://vip.example.com/page?lang=en").apply { title = "VIP" }
        val intent = Intent(RuntimeEnvironment.getApplication(), FullScreenWebActivity::class.java)
            .putExtra(BrowserStarter.EXTRA_PARAMS, params)
        val activity = Robolectric.buildActivity(FullScreenWebActivity::class.java, intent).setup().get()

        val webView = activity.findViewById<ViewGroup>(R.id.container_webview).getChildAt(0) as LLWebView
        assertEquals(params.url, shadowOf(webView).lastLoadedUrl)
        assertEquals("VIP", activity.findViewById<TextView>(R.id.tv_common_title_context).text.toString())

        // The page's call through window.parkJSBridge, answered back to the page.
        val bridge = shadowOf(webView).getJavascriptInterface(LLWebBaseJSBridge.BRIDGE_NAME) as LLWebJSBridge
        bridge.setClipboardData("""{"data":"gift-code-7"}""")
        shadowOf(Looper.getMainLooper()).idle()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("gift-code-7", clipboard.primaryClip?.getItemAt(0)?.text.toString())
        val answer = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(answer, answer.contains("onMessage") && answer.contains("\"func\":\"setClipboardData\",\"code\":0"))
    }

    @Test
    fun pageCommandsReachTheGameAndOpenNativeScreens() {
        val intent = Intent(RuntimeEnvironment.getApplication(), FullScreenWebActivity::class.java)
            .putExtra(BrowserStarter.EXTRA_PARAMS, WebViewParams("https://event.example.com/"))
        val activity = Robolectric.buildActivity(FullScreenWebActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<ViewGroup>(R.id.container_webview).getChildAt(0) as LLWebView
        val bridge = shadowOf(webView).getJavascriptInterface(LLWebBaseJSBridge.BRIDGE_NAME) as LLWebJSBridge

        // the game listens as MainActivity.RegisterJSCommunication does
        var notified: String? = null
        LLHJSCommunicationManager.registerJSCommunication { notified = it }
        bridge.sendCommandsToGame("""{"cmd":"claim_reward"}""")
        assertEquals("""{"cmd":"claim_reward"}""", notified)

        bridge.openNativeBindView("{}")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(BindActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("\"func\":\"openNativeBindView\",\"code\":0"))

        // the scanner is scan login's: its result comes back to the SDK
        bridge.openNativeQRCodeScanner("{}")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ScanLoginManager.REQUEST_CODE_SCAN, shadowOf(activity).nextStartedActivityForResult.requestCode)
    }
}

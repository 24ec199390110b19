/*
 * Drives FullScreenWebActivity through its JavaScript bridge. Each test starts the activity with
 * WebViewParams in the EXTRA_PARAMS extra, takes the LLWebView from the container and calls the
 * LLWebJSBridge registered under BRIDGE_NAME as the page would. The bridge answers by evaluating a
 * script that passes onMessage a JSON object with func and code, which the answer helper at the
 * end waits for and parses. The tests cover loading, the clipboard, commands to the game, native
 * screens, preset params, purchase results reaching pay observers and saving a downloaded picture
 * to MediaStore.
 */
package com.galnotra.sdk.base.web

import android.app.Application
import android.content.ClipboardManager
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import android.view.ViewGroup
import android.widget.TextView
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.SDKObserver
import com.galnotra.sdk.account.AccountServiceImpl
import com.galnotra.sdk.account.ui.BindActivity
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.js.LLHJSCommunicationManager
import com.galnotra.sdk.base.scanlogin.ScanLoginManager
import com.galnotra.sdk.base.ui.R
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.payment.tpp.TppServiceImpl
import com.galnotra.sdk.webkit.LLWebBaseJSBridge
import com.galnotra.sdk.webkit.LLWebJSBridge
import com.galnotra.sdk.webkit.LLWebView
import com.galnotra.stubs.backend.BackendStubServer
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sh.lilith.WAIT_MILLIS
import sh.lilith.startSdkWithStandIns

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FullScreenWebActivityTest {

    @Test
    fun pageOfTheParamsLoadsAndItsBridgeAnswers() {
        val params = WebViewParams("https://vip.example.com/page?lang=en").apply { title = "VIP" }
        val intent = Intent(RuntimeEnvironment.getApplication(), FullScreenWebActivity::class.java)
            .putExtra(BrowserStarter.EXTRA_PARAMS, params)
        val activity = Robolectric.buildActivity(FullScreenWebActivity::class.java, intent).setup().get()

        // The web view is created at runtime as the container's first child.
        val webView = activity.findViewById<ViewGroup>(R.id.container_webview).getChildAt(0) as LLWebView
        assertEquals(params.url, shadowOf(webView).lastLoadedUrl)
        assertEquals("VIP", activity.findViewById<TextView>(R.id.tv_common_title_context).text.toString())

        // The page's call through window.parkJSBridge, answered back to the page.
        val bridge = shadowOf(webView).getJavascriptInterface(LLWebBaseJSBridge.BRIDGE_NAME) as LLWebJSBridge
        // The bridge takes a JSON string, as the page sends it, and copies its data field.
        bridge.setClipboardData("""{"data":"gift-code-7"}""")
        // Runs the posted work, the clipboard write and the answer script, before they are
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("gift-code-7", clipboard.primaryClip?.getItemAt(0)?.text.toString())
        val answer = shadowOf(webView).lastEvaluatedJavascript
        // The answer script is passed as the failure message, so a wrong code shows the whole
        // script.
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
        // The listener gets the page's raw command string unchanged.
        LLHJSCommunicationManager.registerJSCommunication { notified = it }
        bridge.sendCommandsToGame("""{"cmd":"claim_reward"}""")
        // Checked before any looper idle, so the command reaches the game inline during the bridge
        // call.
        assertEquals("""{"cmd":"claim_reward"}""", notified)

        bridge.openNativeBindView("{}")
        // Opening the native screen is posted, so the looper must run before the started activity
        // is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(BindActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("\"func\":\"openNativeBindView\",\"code\":0"))

        // the scanner is scan login's: its result comes back to the SDK
        bridge.openNativeQRCodeScanner("{}")
        shadowOf(Looper.getMainLooper()).idle()
        // Started for a result with scan login's request code, which is what routes the result
        // back to the SDK.
        assertEquals(ScanLoginManager.REQUEST_CODE_SCAN, shadowOf(activity).nextStartedActivityForResult.requestCode)
    }

    /**
     * Starts the activity on a URL and returns it with the web view the bridge belongs to.
     */
    private fun openPage(url: String): Pair<FullScreenWebActivity, LLWebView> {
        val intent = Intent(RuntimeEnvironment.getApplication(), FullScreenWebActivity::class.java)
            .putExtra(BrowserStarter.EXTRA_PARAMS, WebViewParams(url))
        val activity = Robolectric.buildActivity(FullScreenWebActivity::class.java, intent).setup().get()
        return activity to activity.findViewById<ViewGroup>(R.id.container_webview).getChildAt(0) as LLWebView
    }

    /** The game's preset params and the SLS tracker's common params reach the page; the page's purchase reaches the game's pay observers. */
    @Test
    fun pageGetsThePresetParamsAndItsPurchaseReachesTheGame() {
        // The backend runs only inside try, and finally stops it even when an assertion fails.
        val backend = BackendStubServer.start()
        try {
            // Starts the SDK against the backend stub; presets, environment and pay observers
            // below depend on it having started.
            startSdkWithStandIns(RuntimeEnvironment.getApplication(), backend)
            AccountServiceImpl.presetReqParams(mapOf("campaign" to "spring"))
            TppServiceImpl.presetReqParams(mapOf("coupon" to "c-7"))
            // Set before the bridge call, so the tracking params read it back as svr_region.
            SDKConfig.configParams.gmEnvId = "gm-3"
            val paid = mutableListOf<String>()
            LilithSDK.getInstance().addSDKObserver(object : SDKObserver() {
                override fun onPayFinish(success: Boolean, amount: Int, result: String?, payType: PayType?) {
                    paid += "$success $result"
                }
            })
            val (_, webView) = openPage("https://shop.example.com/")
            val bridge = shadowOf(webView).getJavascriptInterface(LLWebBaseJSBridge.BRIDGE_NAME) as LLWebJSBridge

            bridge.getAccountPresetParams("{}")
            // answer() waits until a script for this func is evaluated, so a reply produced off
            // the main thread is still seen.
            assertEquals("spring", webView.answer("getAccountPresetParams").getJSONObject("data").getString("campaign"))
            bridge.getPaymentPresetParams("{}")
            assertEquals("c-7", webView.answer("getPaymentPresetParams").getJSONObject("data").getString("coupon"))
            bridge.getSLSTrackingParams("{}")
            val sls = webView.answer("getSLSTrackingParams")
            // Code and region are compared as one pair, so a failure shows both values together.
            assertEquals(0 to "gm-3", sls.getInt("code") to sls.getJSONObject("data").getString("svr_region"))

            // Status 1 arrives at the pay observer as success, status 0 as failure, and order_id
            // is passed as the result text.
            bridge.notifyPurchaseResult("""{"status":1,"order_id":"web-42"}""")
            bridge.notifyPurchaseResult("""{"status":0,"order_id":"web-43"}""")
            // Pay observers are called through the main looper, so idle runs both deliveries in
            // send order.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf("true web-42", "false web-43"), paid)
        } finally {
            backend.stop()
        }
    }

    /** The page saves a picture from the web to the album, as the file's own type and name. */
    @Test
    fun pageSavesAPictureToTheAlbum() {
        // A 4×3 RGB image encoded to PNG in memory; these are the exact bytes the album entry must
        // hold.
        val png = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(java.awt.image.BufferedImage(4, 3, 1), "png", it) }.toByteArray()
        val web = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Any name under /shots/ gets the same PNG, sent with its fixed length.
        web.createContext("/shots/") { ex -> ex.sendResponseHeaders(200, png.size.toLong()); ex.responseBody.use { it.write(png) } }
        web.start()
        try {
            val (activity, webView) = openPage("https://event.example.com/")
            val bridge = shadowOf(webView).getJavascriptInterface(LLWebBaseJSBridge.BRIDGE_NAME) as LLWebJSBridge
            val url = "http://127.0.0.1:${web.address.port}/shots/win.png"

            bridge.getImageInfo("""{"url":"$url"}""")
            // The extension comes back as png, the type the saved file must keep.
            assertEquals("png", webView.answer("getImageInfo").getJSONObject("data").getString("fileExtension"))
            bridge.saveMediaToAlbum("""{"url":"$url","type":"image"}""")
            assertEquals(0, webView.answer("saveMediaToAlbum").getInt("code"))
            val projection = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE)
            // The saved picture is taken as the newest row, the last one the images query returns.
            activity.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null)!!.use {
                assertTrue(it.moveToLast())
                // The display name is the assertion message, so a wrong extension shows the full
                // name.
                assertTrue(it.getString(1), it.getString(1).endsWith(".png"))
                assertEquals("image/png", it.getString(2))
                val saved = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, it.getLong(0))
                // The stored bytes must equal the served PNG byte for byte, so nothing re-encodes
                // the image on the way.
                assertArrayEquals(png, activity.contentResolver.openInputStream(saved)!!.use { s -> s.readBytes() })
            }
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            web.stop(0)
        }
    }
}

/** The page's answer to [func]: its code and data. */
internal fun LLWebView.answer(func: String): JSONObject {
    // Polls for up to WAIT_MILLIS, because some answers come after work done off the main thread.
    val end = System.currentTimeMillis() + WAIT_MILLIS
    while (System.currentTimeMillis() < end) {
        // Each pass runs the main looper first, so answers posted to it since the last pass get
        // evaluated.
        shadowOf(Looper.getMainLooper()).idle()
        val js = shadowOf(this).lastEvaluatedJavascript ?: ""
        // Parses the JSON between "onMessage(" and the closing parenthesis:
        // onMessage({"func":"x","code":0}) gives {"func":"x","code":0}.
        if (js.contains("\"func\":\"$func\"")) return JSONObject(js.substringAfter("onMessage(").removeSuffix(")"))
        // Yields to other threads between polls instead of spinning.
        Thread.sleep(25)
    }
    // Reached only when no evaluated script named this func before the deadline.
    throw AssertionError("no answer to $func")
}

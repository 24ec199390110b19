package sh.lilith.lilithpsp

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.graphics.Insets
import android.os.Looper
import android.view.DisplayCutout
import android.view.WindowInsets
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.TextView
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.base.jni.JniBridge
import com.galnotra.sdk.base.ui.R
import com.galnotra.sdk.base.web.BrowserStarter
import com.galnotra.sdk.base.web.FullScreenWebActivity
import com.galnotra.sdk.base.web.WebViewParams
import com.galnotra.sdk.startCustomerServiceBySdk
import com.galnotra.sdk.webkit.LLWebBaseJSBridge
import com.galnotra.sdk.webkit.LLWebJSBridge
import com.galnotra.sdk.webkit.LLWebView
import com.galnotra.stubs.backend.BackendStubServer
import java.io.File
import java.security.MessageDigest
import java.util.Base64
import java.util.TimeZone
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import sh.lilith.WAIT_MILLIS
import sh.lilith.jni
import sh.lilith.lilithpsp.activities.LilithPSPMainActivity
import sh.lilith.lilithpsp.common.LilithPSPInternal
import sh.lilith.lilithpsp.common.LilithPSPJavascriptCallbackHelper
import sh.lilith.lilithpsp.utils.NotchUtils
import sh.lilith.reportRole
import sh.lilith.startSdkWithStandIns
import sh.lilith.waitFor

/**
 * The player-support module from the game's calls (LilithSDK, JniBridge): the support page's hosts
 * are the backend stand-in's (BackendStubServer.serveNamedHosts), the game's native side a JniBridge
 * whose callCSUnreadMsg records the counts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LilithPSPTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val backend = BackendStubServer.start()
    private val sdk = LilithSDK.getInstance()
    /**
     * Unread counts the SDK passes to the game, in arrival order. A blocking queue lets the test
     * wait with poll(timeout) for a count that arrives later; a poll that returns null means no
     * count came in that time.
     */
    private val unread = LinkedBlockingQueue<Int>()
    /**
     * The JVM default zone as it was when this instance was built. It is put back in stop()
     * because the log-task test changes it for the whole process.
     */
    private val zone = TimeZone.getDefault()
    /**
     * The game's native side for these tests: only callCSUnreadMsg is overridden, and every count
     * it receives is queued in unread.
     */
    private val game = object : JniBridge() {
        override fun callCSUnreadMsg(msgNum: Int) {
            unread.add(msgNum)
        }
    }

    @Before
    fun start() {
        // The SDK is started against this test's backend before the bridge is installed. The
        // bridge is then given an Activity that Robolectric has taken through create, start and
        // resume.
        startSdkWithStandIns(app, backend)
        JniBridge.setInstance(game)
        JniBridge.onActivityCreated(Robolectric.buildActivity(Activity::class.java).setup().get())
        sdk.setCustomerServiceDebug(true)
    }

    @After
    fun stop() {
        // The red-point timer is held by LilithPSPInternal.getInstance() and not by this test
        // instance, so it is stopped before the backend is.
        LilithPSPInternal.getInstance().stopRedPointTimer()
        backend.stop()
        TimeZone.setDefault(zone)
        // the page opens at most once in 500 ms (a tap guard): the next test's player taps later
        Thread.sleep(600)
    }

    /** The page the SDK started (once its device check has answered). */
    private fun openedPage(): org.robolectric.android.controller.ActivityController<LilithPSPMainActivity> {
        // peek leaves the recorded start in place while waiting. nextStartedActivity then removes
        // it from Robolectric's list, so the next call waits for a newer start instead of
        // reopening this one.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(LilithPSPMainActivity::class.java, shadowOf(app).nextStartedActivity).setup()
    }

    /**
     * The page's WebView is the first child of container_webview; the cast throws
     * ClassCastException if another view sits there.
     */
    private fun LilithPSPMainActivity.web() = findViewById<ViewGroup>(R.id.container_webview).getChildAt(0) as LLWebView

    @Test
    fun setUpLogsInAndTheUnreadCountReachesTheGame() {
        assertTrue(sdk.customerServiceProxy is PspServiceImpl)
        backend.supportReply("psp-app-1", "")
        sdk.setUpCustomerService("psp-app-1", "us-east", game)
        assertEquals(1, unread.poll(WAIT_MILLIS, TimeUnit.MILLISECONDS))

        // without the psp app id the user-status request is refused: no count reaches the game
        unread.clear()
        // The hit count is read first and then awaited to rise, so the one-second empty poll below
        // runs only after the request has really been made, not merely before it.
        val asked = backend.hits("/http/user-service/userstatus")
        sdk.setUpCustomerService("", "us-east", game)
        waitFor { backend.hits("/http/user-service/userstatus") > asked }
        assertEquals(null, unread.poll(1, TimeUnit.SECONDS))
    }

    @Test
    fun customerServicePageOpensWithTheGamesParamsAndClosingTellsTheGame() {
        sdk.setUpCustomerService("psp-app-1", "us-east", game)
        reportRole("42")
        jni("customerServiceConversation", """{"server_id":"s9"}""", arrayOf("vip"))
        val controller = openedPage()
        val page = controller.get()
        // Each parameter traces back to a call above: psp_appid and bbx_region come from
        // setUpCustomerService, role_id from reportRole, and server_id from the JSON given to
        // customerServiceConversation.
        val url = Uri.parse(shadowOf(page.web()).lastLoadedUrl)
        assertEquals("psp-test.studio.example", url.host)
        assertEquals("psp-app-1", url.getQueryParameter("psp_appid"))
        assertEquals("42", url.getQueryParameter("role_id"))
        assertEquals("s9", url.getQueryParameter("server_id"))
        assertEquals("us-east", url.getQueryParameter("bbx_region"))
        assertEquals("1", url.getQueryParameter("source"))

        // The queue is cleared first so that the 0 polled below can only come from closing the
        // page, not from setUp.
        unread.clear()
        page.findViewById<android.view.View>(R.id.iv_common_title_close).performClick()
        assertTrue(page.isFinishing)
        // Robolectric's finish() only marks the activity as finishing, so pause, stop and destroy
        // are driven by hand before checking what the game was told.
        controller.pause().stop().destroy()
        assertEquals(0, unread.poll(WAIT_MILLIS, TimeUnit.MILLISECONDS))

        // an SDK screen's support action: close_account keeps the page's own source
        Thread.sleep(600)
        sdk.customerServiceProxy.startCustomerServiceBySdk("close_account")
        val action = Uri.parse(shadowOf(openedPage().get().web()).lastLoadedUrl)
        assertEquals("close_account", action.getQueryParameter("action"))
        assertEquals(null, action.getQueryParameter("source"))

        // a web page's openNativePSP: the page's params reach the support page with the SDK's info
        Thread.sleep(600)
        // A FullScreenWebActivity on an event page plays the web page. Its bridge is fetched from
        // the shadow WebView under the SDK's bridge name, and openNativePSP is called as the
        // page's script would call it.
        val web = Robolectric.buildActivity(FullScreenWebActivity::class.java, Intent(app, FullScreenWebActivity::class.java)
            .putExtra(BrowserStarter.EXTRA_PARAMS, WebViewParams("https://event.example.com/"))).setup().get()
        val webView = web.findViewById<ViewGroup>(R.id.container_webview).getChildAt(0)
        (shadowOf(webView as LLWebView).getJavascriptInterface(LLWebBaseJSBridge.BRIDGE_NAME) as LLWebJSBridge).openNativePSP("""{"server_id":"s5"}""")
        val fromPage = Uri.parse(shadowOf(openedPage().get().web()).lastLoadedUrl)
        // Compared as a pair so that a failure shows both values. Here source is 1, unlike the
        // close_account action above, which has none.
        assertEquals("s5" to "1", fromPage.getQueryParameter("server_id") to fromPage.getQueryParameter("source"))
    }

    /** A game whose config names a support email and no support app: the game's support call shows the email. */
    @Test
    fun supportEmailIsShownWithoutASupportApp() {
        // SDKConfig.parkConfigJson is static and shared by all tests, so the shipped value is kept
        // and restored in finally, even when an assertion fails. shipped!! throws if no config was
        // set.
        val shipped = SDKConfig.parkConfigJson
        try {
            // The spaces around the address are there on purpose: the message asserted below shows
            // it trimmed.
            SDKConfig.parkConfigJson = JSONObject(shipped!!).put("customer_service_email", " help@example.com ").toString()
            PspParkConfig.updatePspAppId("")
            jni("customerServiceConversation", "{}", arrayOf<String>())
            // Idling the main looper runs whatever the call queued there before the latest dialog
            // is looked up.
            shadowOf(Looper.getMainLooper()).idle()
            val alert = ShadowDialog.getLatestDialog()
            assertTrue(alert.isShowing)
            assertEquals("Customer service", alert.findViewById<TextView>(R.id.title).text.toString())
            assertEquals("For help, write to us at help@example.com", alert.findViewById<TextView>(R.id.message).text.toString())
            assertEquals(null, shadowOf(app).peekNextStartedActivity())
        } finally {
            SDKConfig.parkConfigJson = shipped
        }
    }

    /** The page's answer in the last script the page got: Bridge.postMessage(<message>). */
    private fun LilithPSPMainActivity.answer(handler: String): JSONObject {
        // Only the last loaded URL is checked, so a reply replaced by a later script before
        // waitFor sees it is missed. For a last URL holding
        // Bridge.postMessage({"handler":"pick1",...});void..., the text parsed is
        // {"handler":"pick1",...}.
        waitFor { shadowOf(web()).lastLoadedUrl.contains("\"handler\":\"$handler\"") }
        return JSONObject(shadowOf(web()).lastLoadedUrl.substringAfter("postMessage(").substringBeforeLast(");void"))
    }

    /** The page navigates to a jsbridge:// call; for a call with params, it gives them when asked. */
    private fun LilithPSPMainActivity.call(url: String, params: JSONObject? = null) {
        assertTrue(shadowOf(web()).webViewClient.shouldOverrideUrlLoading(web(), url))
        val helper = shadowOf(web()).getJavascriptInterface(LilithPSPJavascriptCallbackHelper.getJavaScriptName())
        // Params are handed over after the call, keyed by the URL's handler value (pick1, up1 and
        // so on), through the JavaScript interface the page would use.
        params?.let { (helper as LilithPSPJavascriptCallbackHelper).getParamString(Uri.parse(url).getQueryParameter("handler"), it.toString()) }
    }

    private fun LilithPSPMainActivity.pick(file: File) {
        val chooser = shadowOf(this).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.action)
        shadowOf(this).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun pagePicksAndUploadsImagesAndCompressedVideos() {
        sdk.showCustomerServicePage("")
        val page = openedPage().get()
        // Four bytes are enough: the answer reports size 4, and the extension comes from the file
        // name.
        val image = File(app.filesDir, "shot.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        page.call("jsbridge://lilith_psp_select_image?handler=pick1")
        page.pick(image)
        val picked = page.answer("pick1").getJSONObject("data").getJSONArray("files").getJSONObject(0)
        assertEquals(".png", picked.getString("ext_name"))
        assertEquals(4, picked.getLong("size"))
        // a second tap within a second is dropped
        page.call("jsbridge://lilith_psp_select_image?handler=pick2")
        // generateSequence with no seed pulls started-for-result intents until it gets null, so
        // this drains all of them and checks that none was a chooser.
        assertTrue(generateSequence { shadowOf(page).nextStartedActivityForResult }.none { it.intent.action == Intent.ACTION_GET_CONTENT })

        val upload = JSONObject().put("path", picked.getString("uri")).put("upload_url", backend.baseUrl() + "/oss/shot.png")
        page.call("jsbridge://lilith_psp_upload_image?handler=up1", upload.put("get_url", "cdn/shot.png"))
        // data comes back as a JSON string, not an object, and org.json escapes the slash, so
        // cdn/shot.png is compared as cdn\/shot.png.
        assertEquals("{\"success\":0,\"url\":\"cdn\\/shot.png\"}", page.answer("up1").getString("data"))
        assertArrayEquals(image.readBytes(), backend.storedObject("shot.png"))
        // the cache copies made to measure and to upload the picked image are gone
        assertEquals(listOf<String>(), app.cacheDir.list()!!.filter { it.startsWith("psp_upload_") })

        // a video goes through the compressor (its stand-in copies it) before its upload
        val video = File(app.filesDir, "clip.mp4").apply { writeBytes(ByteArray(5000) { it.toByte() }) }
        // Waits past the one-second window that dropped pick2, so pick3 opens the chooser.
        Thread.sleep(1000)
        page.call("jsbridge://lilith_psp_select_image?handler=pick3")
        page.pick(video)
        val path = page.answer("pick3").getJSONObject("data").getJSONArray("files").getJSONObject(0).getString("uri")
        page.call("jsbridge://lilith_psp_upload_image?handler=up2",
            JSONObject().put("path", path).put("upload_url", backend.baseUrl() + "/oss/clip.mp4"))
        // success 0 is the good outcome, as in the up1 answer; the failing up3 below expects 1.
        assertEquals(0, page.answer("up2").getJSONObject("data").getInt("success"))
        assertArrayEquals(video.readBytes(), backend.storedObject("clip.mp4"))
        // an upload the storage can't take is answered with a failure
        page.call("jsbridge://lilith_psp_upload_image?handler=up3", upload.put("path", path).put("upload_url", backend.baseUrl() + "/nowhere"))
        // upload was changed in place by put, so it still carries the image's get_url from up1.
        // Only path and upload_url are replaced for this call.
        assertEquals(1, page.answer("up3").getJSONObject("data").getInt("success"))
    }

    @Test
    fun fileInputCompressesVideosAsThePageSet() {
        sdk.showCustomerServicePage("")
        val page = openedPage().get()
        // The settings go through the bridge before the file input opens, so they already apply to
        // the video chosen below.
        page.call("jsbridge://lilith_psp_compres_settings?handler=c1", JSONObject().put("enable", true).put("minSize", 1))
        val chosen = LinkedBlockingQueue<Array<Uri>>()
        val input = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("video/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        }
        // The chooser request arrives as a page's file input would send it. The chosen Uris come
        // back through the ValueCallback, which queues them.
        shadowOf(page.web()).webChromeClient.onShowFileChooser(page.web(), ValueCallback { chosen.add(it) }, input)
        val video = File(app.filesDir, "big.mp4").apply { writeBytes(ByteArray(3000) { 7 }) }
        page.pick(video)
        waitFor { chosen.isNotEmpty() }
        // single() requires exactly one Uri. A path that differs from the picked file but holds
        // the same 3000 bytes shows that the page got the compressed copy back, not the original.
        val compressed = File(chosen.poll()!!.single().path!!)
        assertTrue(compressed.path != video.path)
        assertArrayEquals(video.readBytes(), compressed.readBytes())
    }

    @Test
    fun pageLogTaskAsksForTheZippedLogAndTheUploadIsReported() {
        sdk.showCustomerServicePage("")
        val page = openedPage().get()
        val web = page.web()
        // Robolectric's shadow WebView records loadUrl without calling its client, so the page
        // start is signalled by hand before the bridge is used.
        shadowOf(web).webViewClient.onPageStarted(web, shadowOf(web).lastLoadedUrl, null)
        val bridge = shadowOf(web).getJavascriptInterface(LLWebBaseJSBridge.BRIDGE_NAME) as LLWebJSBridge
        // the page answers on the next calendar day: the two zones are 26 hours apart
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"))
        bridge.invoke("triggerLogTask", """{"task_id":"t1"}""")
        // the offline log is zipped, and the page is asked where to upload it
        waitFor { shadowOf(web).lastLoadedUrl.startsWith("javascript:getUploadUrl(") }
        // Group 1 is the call id to send back in setUploadUrl; group 2 is the JSON describing the
        // zip (file_name, content_md5).
        val ask = Regex("""getUploadUrl\('(\w+)', (\{.*\})\)""").find(shadowOf(web).lastLoadedUrl)!!
        assertTrue(JSONObject(ask.groupValues[2]).getString("file_name").endsWith("-android-t1"))

        // Etc zone names invert the sign: Etc/GMT+12 is UTC−12 and Etc/GMT-14 is UTC+14, so noon
        // UTC is 00:00 in the first and 02:00 the next day in the second. The switch falls between
        // the ask and the answer, so the checks below show whether the upload still sends the zip
        // described in the ask.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"))
        bridge.invoke("setUploadUrl", JSONObject().put("call_id", ask.groupValues[1]).put("ret", 0)
            .put("data", JSONObject().put("upload_url", backend.baseUrl() + "/oss/t1.zip").put("get_url", "cdn/t1.zip")).toString())
        waitFor { backend.supportLogStatus("t1") != null }
        // the storage gets the very zip that the page was given the MD5 of
        assertEquals(JSONObject(ask.groupValues[2]).getString("content_md5"),
            Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(backend.storedObject("t1.zip"))))
        assertTrue(backend.storedObject("t1.zip")!!.isNotEmpty())
        assertEquals("success cdn/t1.zip", backend.supportLogStatus("t1"))
    }

    @Test
    fun notchHeightPlacesThePermissionTip() {
        sdk.showCustomerServicePage("")
        // Only create() runs here, unlike setup() in openedPage(), so the page is not yet resumed
        // or visible when the insets below are dispatched.
        val page = Robolectric.buildActivity(LilithPSPMainActivity::class.java, shadowOf(app).nextStartedActivity).create().get()
        // the window's first insets, on a display with a notch
        val cutout = DisplayCutout(Insets.of(0, 60, 0, 0), null, null, null, null)
        page.window.decorView.dispatchApplyWindowInsets(WindowInsets.Builder().setDisplayCutout(cutout).build())
        // mHeight is private and read by reflection, so renaming it breaks this test with
        // NoSuchFieldException.
        val tipOffset = LilithPSPMainActivity::class.java.getDeclaredField("mHeight").apply { isAccessible = true }.getInt(page)
        assertTrue(tipOffset > 0)
        assertEquals(NotchUtils.getStatusBarHeight(page), tipOffset)
    }
}

/*
 * Opens FullScreenWebActivity on a page, takes its LLWebView and the LLWebJSBridge it exposes,
 * then calls the bridge's media methods the way page script would. A gallery activity registered
 * with the package manager answers image picks. choose feeds the pick result back through the
 * activity so the reply script can be read. Replies are checked for their function name and code,
 * and a picked file's address is reused in later bridge calls.
 */
package com.galnotra.sdk.webkit.media

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import com.galnotra.sdk.base.ui.R
import com.galnotra.sdk.base.web.BrowserStarter
import com.galnotra.sdk.base.web.FullScreenWebActivity
import com.galnotra.sdk.base.web.WebViewParams
import com.galnotra.sdk.base.web.answer
import com.galnotra.sdk.webkit.LLWebBaseJSBridge
import com.galnotra.sdk.webkit.LLWebJSBridge
import com.galnotra.sdk.webkit.LLWebView
import com.galnotra.sdk.webkit.bridge.getMediaPermissions
import java.io.File
import org.json.JSONObject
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

/** A web page picks an image from the gallery through the bridge's chooseMedia. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WebMediaChooserTest {
    private lateinit var activity: FullScreenWebActivity
    private lateinit var webView: LLWebView
    private lateinit var bridge: LLWebJSBridge

    @Before
    fun openThePage() {
        val app = RuntimeEnvironment.getApplication()
        // With activity checking on, every started intent must resolve to a known activity, which
        // is why the gallery is registered below.
        shadowOf(app).checkActivities(true)
        val gallery = ComponentName("com.example.gallery", "com.example.gallery.PickActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(gallery)
        // The filter matches an openable GET_CONTENT image pick, so the bridge's picker intent
        // resolves to this activity.
        shadowOf(app.packageManager).addIntentFilterForActivity(gallery,
            IntentFilter(Intent.ACTION_GET_CONTENT).apply { addCategory(Intent.CATEGORY_DEFAULT); addCategory(Intent.CATEGORY_OPENABLE); addDataType("image/*") })
        val intent = Intent(app, FullScreenWebActivity::class.java)
            .putExtra(BrowserStarter.EXTRA_PARAMS, WebViewParams("https://event.example.com/photo"))
        activity = Robolectric.buildActivity(FullScreenWebActivity::class.java, intent).setup().get()
        // The web view is the first child of the container, and the bridge is found by its
        // JavaScript interface name.
        webView = activity.findViewById<ViewGroup>(R.id.container_webview).getChildAt(0) as LLWebView
        bridge = shadowOf(webView).getJavascriptInterface(LLWebBaseJSBridge.BRIDGE_NAME) as LLWebJSBridge
        // Media permissions are granted up front, so chooseMedia can go straight to the picker.
        shadowOf(app).grantPermissions(*getMediaPermissions())
    }

    /** The page asks for an image and the gallery answers [picked]: the page's answer. */
    private fun choose(picked: Uri): String {
        bridge.chooseMedia("""{"type":"image"}""")
        shadowOf(Looper.getMainLooper()).idle()
        // The picker must have been started for a result; its intent is then answered with
        // RESULT_OK and the picked URI.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals("image/*", picker.intent.type)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(picked))
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(webView).lastEvaluatedJavascript
    }

    @Test
    fun pagePicksAnImageFromTheGallery() {
        val answer = choose(Uri.parse("content://media/external/images/media/7"))
        assertTrue(answer, answer.contains("\"func\":\"chooseMedia\",\"code\":0"))
        // The content URI comes back under the parkjsbridge scheme with its path kept, and the
        // slashes are JSON-escaped.
        assertTrue(answer, answer.contains("parkjsbridge:\\/\\/media\\/external\\/images\\/media\\/7"))
    }

    /** The file:// address of a picked file works in the page's next media call; one that can't be read answers an error. */
    @Test
    fun aPickedFileIsSavedToTheAlbumAndAnUnreadableAddressAnswersAnError() {
        val picture = File(activity.cacheDir, "picked.png")
        // A real 4 by 3 PNG is written so that the later save has a readable image.
        picture.outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The reply has the form onMessage(json); stripping that wrapper leaves the JSON whose
        // data.url the page would reuse.
        val url = JSONObject(choose(Uri.fromFile(picture)).substringAfter("onMessage(").removeSuffix(")")).getJSONObject("data").getString("url")
        bridge.saveMediaToAlbum("""{"url":"$url","type":"image"}""")
        assertEquals(LLWebJSBridge.ERR_NONE, webView.answer("saveMediaToAlbum").getInt("code"))
        bridge.getImageInfo("""{"url":"ftp://example.com/lost.png"}""")
        // An unreadable scheme and a missing file path both answer ERR_UNKNOWN rather than
        // throwing.
        assertEquals(LLWebJSBridge.ERR_UNKNOWN, webView.answer("getImageInfo").getInt("code"))
        bridge.saveMediaToAlbum("""{"url":"file:///nowhere/lost.png","type":"image"}""")
        assertEquals(LLWebJSBridge.ERR_UNKNOWN, webView.answer("saveMediaToAlbum").getInt("code"))
    }
}

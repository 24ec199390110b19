package com.galnotra.sdk.webkit.media

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import com.galnotra.sdk.base.ui.R
import com.galnotra.sdk.base.web.BrowserStarter
import com.galnotra.sdk.base.web.FullScreenWebActivity
import com.galnotra.sdk.base.web.WebViewParams
import com.galnotra.sdk.webkit.LLWebBaseJSBridge
import com.galnotra.sdk.webkit.LLWebJSBridge
import com.galnotra.sdk.webkit.LLWebView
import com.galnotra.sdk.webkit.bridge.getMediaPermissions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** CAM-3: a web page picks an image from the gallery through the bridge's chooseMedia. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WebMediaChooserTest {

    @Test
    fun pagePicksAnImageFromTheGallery() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).checkActivities(true)
        val gallery = ComponentName("com.example.gallery", "com.example.gallery.PickActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(gallery)
        shadowOf(app.packageManager).addIntentFilterForActivity(gallery,
            IntentFilter(Intent.ACTION_GET_CONTENT).apply { addCategory(Intent.CATEGORY_DEFAULT); addCategory(Intent.CATEGORY_OPENABLE); addDataType("image/*") })
        val intent = Intent(app, FullScreenWebActivity::class.java)
            .putExtra(BrowserStarter.EXTRA_PARAMS, WebViewParams("https://event.example.com/photo"))
        val activity = Robolectric.buildActivity(FullScreenWebActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<ViewGroup>(R.id.container_webview).getChildAt(0) as LLWebView
        val bridge = shadowOf(webView).getJavascriptInterface(LLWebBaseJSBridge.BRIDGE_NAME) as LLWebJSBridge

        shadowOf(app).grantPermissions(*getMediaPermissions())
        bridge.chooseMedia("""{"type":"image"}""")
        shadowOf(Looper.getMainLooper()).idle()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals("image/*", picker.intent.type)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().setData(Uri.parse("content://media/external/images/media/7")))
        shadowOf(Looper.getMainLooper()).idle()
        val answer = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(answer, answer.contains("\"func\":\"chooseMedia\",\"code\":0"))
        assertTrue(answer, answer.contains("parkjsbridge:\\/\\/media\\/external\\/images\\/media\\/7"))
    }
}

/*
 * Opens the full-screen browser through the SDK facade and exercises the parkJSBridge calls its
 * page can make: toasts, alerts, hiding the title bar, the QR scanner and close. Answers to the
 * page are read back as the last JavaScript evaluated in the BrowserView, after the main looper is
 * drained. A second test stacks two browsers and checks that the lower one still answers after the
 * upper one is destroyed.
 */
package com.galnotra.sdk.base.activity

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.R
import com.galnotra.sdk.base.js.JSBridgeBaseFunction
import com.galnotra.sdk.base.web.BrowserView
import com.google.zxing.client.android.Intents
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The full-screen browser that the facade opens, and its page's parkJSBridge calls. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SDKFullScreenBrowserActivityTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun facadeOpensTheBrowserWhosePageCallsAreAnswered() {
        // With activity checks on, starting an activity that the manifest does not declare throws,
        // so the facade must start a resolvable activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        LilithSDK.getInstance().startFullScreenBrowserActivity(game, "https://example.org/event", 1, false, "Event")
        // The intent the facade started is replayed here to build the browser, so its extras carry
        // the URL and title.
        val browser = Robolectric.buildActivity(SDKFullScreenBrowserActivity::class.java,
            shadowOf(game).nextStartedActivity).setup().get()
        val web = browser.findViewById<LinearLayout>(R.id.container_webview).getChildAt(0) as BrowserView
        assertEquals("https://example.org/event", shadowOf(web).lastLoadedUrl)
        assertEquals("Event", browser.findViewById<TextView>(R.id.tv_common_title_context).text.toString())
        val bridge = shadowOf(web).getJavascriptInterface("parkJSBridge") as JSBridgeBaseFunction
        // Drains the main looper first, so any answer the bridge queued there has been evaluated
        // before the last script is read.
        fun answer(): String { idle(); return shadowOf(web).lastEvaluatedJavascript }

        bridge.showToast("""{"content":"Saved","duration":1000}""")
        idle()
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        // a payload that is not JSON shows nothing and leaves the UI thread running
        bridge.showToast("not json")
        idle()
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        // Blank content makes the bridge answer its func with code -400 and empty data. Answers
        // are wrapped in a guard, so a page without that function gets no error.
        bridge.showToast("""{"content":" ","func":"onToast"}""")
        assertEquals("""window.onToast && window.onToast({"code":-400,"data":{}})""", answer())

        // two buttons: the confirm button's onClick function is called
        bridge.showAlert("""{"title":"Leave","content":"Sure?","buttons":[{"title":"No","onClick":"onNo"},{"title":"Yes","onClick":"onYes"}]}""")
        idle()
        // The positive button matches the second entry in buttons, so the function called is its
        // onClick, onYes.
        ShadowDialog.getLatestDialog().findViewById<View>(com.galnotra.sdk.base.ui.R.id.positiveButton).performClick()
        assertEquals("""window.onYes && window.onYes({"code":0,"data":{}})""", answer())

        bridge.hideNavigationBar("""{"func":"onHide"}""")
        idle()
        // Only the title bar's visibility is checked; no answer to onHide is read.
        assertEquals(View.GONE, browser.findViewById<View>(R.id.common_title).visibility)

        // the QR scanner opens for a result, which goes to the page's function
        bridge.openNativeQRCodeScanner("""{"func":"onScan"}""")
        idle()
        val scan = shadowOf(browser).nextStartedActivityForResult
        assertEquals(CustomScanActivity::class.java.name, scan.intent.component?.className)
        // Camera permission is granted before the scanner is built, and its barcode surface is
        // then checked as visible.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val scanner = Robolectric.buildActivity(CustomScanActivity::class.java, scan.intent).setup().get()
        assertEquals(View.VISIBLE, scanner.findViewById<View>(R.id.zxing_barcode_surface).visibility)
        scanner.findViewById<View>(R.id.zxing_close).performClick()
        // The close button sets result code -2, which is neither RESULT_OK nor RESULT_CANCELED.
        assertEquals(-2, shadowOf(scanner).resultCode)
        // The scan result is handed to the browser by hand with RESULT_OK, not taken from the
        // closed scanner. In the answer, org.json on Android escapes each slash as \/.
        shadowOf(browser).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, "pup://login?t=1"))
        assertEquals("""window.onScan && window.onScan({"code":0,"data":{"result":"pup:\/\/login?t=1"}})""", answer())

        bridge.close("{}")
        // Checked without idling, so the finish happens during the close call itself.
        assertEquals(true, browser.isFinishing)
    }

    /** A second browser closed over a first: the first, resumed before the second's destroy, still gets its answers. */
    @Test
    fun theBrowserBelowStillAnswersItsPageAfterTheOneAboveCloses() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SDKFullScreenBrowserActivity::class.java)
            .putExtra(SDKFullScreenBrowserActivity.EXTRA_URL, "https://example.org/event")
        val first = Robolectric.buildActivity(SDKFullScreenBrowserActivity::class.java, intent).setup().pause()
        val second = Robolectric.buildActivity(SDKFullScreenBrowserActivity::class.java, intent).setup()
        second.pause()
        first.resume()
        // Destroying the second browser must not cut off the first one's bridge answers. The check
        // below reads the answer from the first browser's own BrowserView.
        second.stop().destroy()
        val web = first.get().findViewById<LinearLayout>(R.id.container_webview).getChildAt(0) as BrowserView
        (shadowOf(web).getJavascriptInterface("parkJSBridge") as JSBridgeBaseFunction).showToast("""{"content":" ","func":"onToast"}""")
        idle()
        assertEquals("""window.onToast && window.onToast({"code":-400,"data":{}})""", shadowOf(web).lastEvaluatedJavascript)
    }
}

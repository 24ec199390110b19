/*
 * Checks BrowserStarter. startBrowserActivity sends an intent for SDKBrowserActivity, and that
 * activity, built from the same intent, shows the title above a WebView loading the URL in the
 * requested orientation. An empty URL starts nothing through either entry point. setUp initialises
 * SDKConfig before each test.
 */
package com.galnotra.sdk.base.web

import android.app.Activity
import android.app.Application
import android.content.pm.ActivityInfo
import android.widget.LinearLayout
import android.widget.TextView
import android.webkit.WebView
import com.galnotra.sdk.base.activity.SDKBrowserActivity
import com.galnotra.sdk.base.config.SDKConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BrowserStarterTest {

    @Before
    fun setUp() {
        SDKConfig.init(RuntimeEnvironment.getApplication(), false)
    }

    @Test
    fun browserActivityOpensTheUrlUnderItsTitle() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        BrowserStarter.startBrowserActivity(host, "https://example.org/terms", "Terms", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        val intent = shadowOf(host).nextStartedActivity
        assertEquals(SDKBrowserActivity::class.java.name, intent.component?.className)
        // Building the browser from the captured intent passes the same URL, title and orientation
        // extras it would get at runtime.
        val browser = Robolectric.buildActivity(SDKBrowserActivity::class.java, intent).setup().get()
        // The content root's first child is the layout: the title TextView at index 0 and the
        // WebView at index 1.
        val root = browser.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout
        assertEquals("Terms", (root.getChildAt(0) as TextView).text.toString())
        assertEquals("https://example.org/terms", shadowOf(root.getChildAt(1) as WebView).lastLoadedUrl)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, browser.requestedOrientation)
    }

    @Test
    fun emptyUrlOpensNothing() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // -1 is passed as the orientation; the empty URL alone must stop the start.
        BrowserStarter.startBrowserActivity(host, "", "Terms", -1)
        BrowserStarter.startWebView(host, WebViewParams(""))
        // Null means neither startBrowserActivity nor startWebView started any activity.
        assertNull(shadowOf(host).nextStartedActivity)
    }
}

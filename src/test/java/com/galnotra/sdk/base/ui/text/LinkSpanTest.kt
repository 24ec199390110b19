/*
 * Checks two text spans. LinkSpan opens its URL in SDKBrowserActivity, passed in the EXTRA_URL
 * extra. CustomLineHeightSpan rescales font metrics to a fixed line height.
 */
package com.galnotra.sdk.base.ui.text

import android.app.Activity
import android.app.Application
import android.graphics.Paint
import android.widget.TextView
import com.galnotra.sdk.base.activity.SDKBrowserActivity
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.web.BrowserStarter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LinkSpanTest {

    @Test
    fun urlLinkOpensTheInAppBrowser() {
        // SDKConfig is initialised with the application before the span's click starts the
        // browser.
        SDKConfig.init(RuntimeEnvironment.getApplication(), false)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        LinkSpan("https://example.org/privacy").onClick(TextView(activity))
        // Robolectric records the intent the click started, so it can be checked without launching
        // the activity.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SDKBrowserActivity::class.java.name, intent.component?.className)
        assertEquals("https://example.org/privacy", intent.getStringExtra(BrowserStarter.EXTRA_URL))
    }

    @Test
    fun lineHeightSpanSetsTheLineHeight() {
        val fm = Paint.FontMetricsInt().apply { ascent = -30; descent = 10 }
        // The line shrinks from 40 (ascent -30, descent 10) to 20; descent keeps its quarter share
        // and becomes 5, and ascent becomes -15.
        CustomLineHeightSpan(20).chooseHeight("\n", 0, 1, 0, 40, fm)
        assertEquals(20, fm.descent - fm.ascent)
        assertEquals(5, fm.descent)
    }
}

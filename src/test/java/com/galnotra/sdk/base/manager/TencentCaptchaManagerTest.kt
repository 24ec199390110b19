/*
 * Checks that TencentCaptchaManager.captcha starts VerifyServiceActivity for a result, carrying
 * its arguments as extras. It also checks that a request made while the manager is marked as
 * working starts nothing.
 */
package com.galnotra.sdk.base.manager

import android.app.Activity
import android.app.Application
import com.galnotra.sdk.base.config.SDKConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
class TencentCaptchaManagerTest {

    @Test
    fun captchaOpensTheVerifyScreenForAResultAndOnlyOnceAtATime() {
        SDKConfig.init(RuntimeEnvironment.getApplication(), false)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = TencentCaptchaManager.getInstance()

        // The last argument, 77, becomes the request code, and the false argument becomes
        // EXTRA_CAN_HANDLER_SERVER.
        manager.captcha(host, "qq", "app-1", "https://notify.example", "order-7", false, 77)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(77, started.requestCode)
        assertEquals("com.galnotra.sdk.base.activity.VerifyServiceActivity", started.intent.component?.className)
        assertEquals("qq", started.intent.getStringExtra(TencentCaptchaManager.EXTRA_SERVICE_TYPE))
        assertEquals("order-7", started.intent.getStringExtra(TencentCaptchaManager.EXTRA_EXT))
        assertTrue(!started.intent.getBooleanExtra(TencentCaptchaManager.EXTRA_CAN_HANDLER_SERVER, true))

        // Robolectric records this start in both queues. Draining the plain queue here is what
        // makes the later null check meaningful.
        shadowOf(host).nextStartedActivity // the same start, from the plain queue

        // While the verify screen is open a second request is dropped.
        manager.setWorking(true)
        manager.captcha(host, "qq", "app-1", "https://notify.example", "order-8", true, null)
        assertNull(shadowOf(host).nextStartedActivity)
        // The manager is a singleton, so the working flag is cleared for later tests.
        manager.setWorking(false)
    }
}

/*
 * Checks that agreeing on the user agreement page records the acceptance. The status starts
 * unaccepted, and the page opened by showProtocolByUser names both agreements. Clicking its
 * positive button closes the page and makes the status accepted.
 */
package com.galnotra.sdk.compliance.ui

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.ui.R
import com.galnotra.sdk.compliance.useragreement.ProtocolUI
import com.galnotra.sdk.compliance.useragreement.UserAgreementServiceFactory
import com.galnotra.sdk.compliance.useragreement.UserAgreementStatus
import com.galnotra.sdk.core.async.CallResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sh.lilith.WAIT_MILLIS

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserAgreementActivityTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun agreeingOnThePageRecordsTheAcceptance() {
        SDKConfig.init(app, false)
        // no SDK server configured: the check falls back to the agreement links of the parkway config
        SDKConfig.configParams.termUrl = "https://terms.test/terms"
        SDKConfig.configParams.privacyUrl = "https://terms.test/privacy"
        assertFalse(checkStatus().isAccepted)

        ProtocolUI.showProtocolByUser(app)
        // showProtocolByUser starts the page from the application, so the intent is taken from the
        // application's shadow.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("user_check", intent.getStringExtra("reason"))
        val activity = Robolectric.buildActivity(UserAgreementActivity::class.java, intent).setup().get()
        val message = activity.findViewById<TextView>(R.id.message).text.toString()
        // The message is passed as the assertion text, so a failure shows what the page said.
        assertTrue(message, message.contains("Terms of Service") && message.contains("Privacy Policy"))

        activity.findViewById<View>(R.id.positiveButton).performClick()

        assertTrue(activity.isFinishing)
        assertTrue(checkStatus().isAccepted)
    }

    /**
     * Waits for the asynchronous status check. It idles the main looper and sleeps 20 ms between
     * checks until the callback sets the status or WAIT_MILLIS passes.
     */
    private fun checkStatus(): UserAgreementStatus {
        var status: UserAgreementStatus? = null
        UserAgreementServiceFactory.instance.checkAgreementStatusAsync(app) { result ->
            status = (result as CallResult.Success).data
        }
        val deadline = System.currentTimeMillis() + WAIT_MILLIS
        while (status == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // !! fails the test when no status arrived before the deadline.
        return status!!
    }
}

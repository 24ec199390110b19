/*
 * Opens the college verification page with no user logged in and checks two things: the page
 * finishes at once, and its caller gets an error result through the callback attached to the
 * launching intent.
 */
package com.galnotra.sdk.account.ui

import android.app.Application
import android.content.Intent
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.putUnitCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CollegeVerificationActivityTest {

    @Test
    fun withoutLoggedInUserThePageClosesAndReportsNotLogin() {
        val app: Application = RuntimeEnvironment.getApplication()
        SDKConfig.init(app, false)
        var result: CallResult<*, *>? = null
        val intent = Intent(app, CollegeVerificationActivity::class.java).putUnitCallback { result = it }

        val controller = Robolectric.buildActivity(CollegeVerificationActivity::class.java, intent).setup()
        assertTrue(controller.get().isFinishing)
        // The result is read only after destroy, so the check holds whether the callback fires on
        // finish or on destroy. The cast fails the test if no result, or a non-error result,
        // arrived.
        controller.destroy()

        assertEquals(10020302, (result as CallResult.Error<*>).errCode)
    }
}

/*
 * Runs the captcha activity under Robolectric and checks what observers on the public observable
 * receive. The observer keeps only code 49 updates, stored as lists of their arguments. setUp
 * initializes the SDK and registers the observer, and tearDown removes it so the shared observable
 * keeps no stray listener. One test delivers a solved result to the shown CaptchaDialog; the other
 * delivers a nonzero ret and then tries an empty app id.
 */
package com.galnotra.sdk.base.activity

import android.app.Application
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.observer.BaseObserver
import com.galnotra.sdk.base.observer.Observables
import com.tencent.captchasdk.CaptchaDialog
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LilithCaptchaActivityTest {
    private val results = mutableListOf<List<Any?>>()
    private val observer = object : BaseObserver() {
        override fun onUpdate(code: Int, objs: Array<Any?>) {
            if (code == 49) results += objs.toList()
        }
    }

    @Before
    fun setUp() {
        SDKConfig.init(RuntimeEnvironment.getApplication(), false)
        observer.setType(BaseObserver.TYPE_CURRENT_THREAD_SYNC)
        Observables.getPublic().addObserver(observer)
    }

    @After
    fun tearDown() = Observables.getPublic().deleteObserver(observer)

    @Test
    fun solvedCaptchaReachesTheGameObserver() {
        SDKConfig.configParams.captchaAppId = "190000001"
        val activity = Robolectric.buildActivity(LilithCaptchaActivity::class.java).setup().get()
        // With an app id set, the activity shows a CaptchaDialog, and the test feeds it a result
        // directly.
        val dialog = ShadowDialog.getLatestDialog() as CaptchaDialog
        dialog.deliverResult(JSONObject().put("ret", 0).put("ticket", "t-1").put("randstr", "r-1"))

        assertEquals(1, results.size)
        assertEquals(true, results[0][0])
        assertEquals(0, results[0][1])
        // The third argument is the result as a JSON string, so the ticket is read back by parsing
        // it.
        assertEquals("t-1", JSONObject(results[0][2] as String).getString("ticket"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cancelAndMissingAppIdFail() {
        SDKConfig.configParams.captchaAppId = "190000001"
        Robolectric.buildActivity(LilithCaptchaActivity::class.java).setup()
        (ShadowDialog.getLatestDialog() as CaptchaDialog).deliverResult(JSONObject().put("ret", -1001))
        SDKConfig.configParams.captchaAppId = ""
        val activity = Robolectric.buildActivity(LilithCaptchaActivity::class.java).setup().get()
        // Both failures report an empty string as data. Their order matches the calls: first the
        // ret -1001 result, then the empty app id, which fails with no dialog result delivered.
        assertEquals(listOf(listOf<Any?>(false, 10990103, ""), listOf<Any?>(false, 10990102, "")), results)
        assertTrue(activity.isFinishing)
    }
}

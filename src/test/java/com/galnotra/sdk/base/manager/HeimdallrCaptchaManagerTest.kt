/*
 * Checks how HeimdallrCaptchaManager.captcha turns CaptchaDialog results into callback calls.
 * Calls are recorded in order as "ok:" plus the id or "fail:" plus the code. showCaptcha opens a
 * dialog on a fresh activity and returns the latest dialog that Robolectric saw.
 */
package com.galnotra.sdk.base.manager

import android.app.Activity
import android.app.Application
import com.galnotra.sdk.base.config.SDKConfig
import com.tencent.captchasdk.CaptchaDialog
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
class HeimdallrCaptchaManagerTest {
    private val results = mutableListOf<String>()
    private val callback = object : HeimdallrCaptchaManager.HeimCaptchaCallback {
        override fun onSuccess(captchaId: String) {
            results += "ok:$captchaId"
        }

        override fun onFail(errCode: Int) {
            results += "fail:$errCode"
        }
    }

    @Before
    fun setUp() {
        SDKConfig.init(RuntimeEnvironment.getApplication(), false)
    }

    private fun showCaptcha(): CaptchaDialog {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        HeimdallrCaptchaManager.captcha(activity, "https://captcha.example/verify", callback)
        return ShadowDialog.getLatestDialog() as CaptchaDialog
    }

    @Test
    fun solvedCaptchaPassesItsIdBack() {
        val dialog = showCaptcha()
        dialog.deliverResult(JSONObject().put("errorCode", 0).put("captcha_id", "c-42"))
        assertEquals(listOf("ok:c-42"), results)
        // A success also dismisses the dialog.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun blankUrlOrMissingIdOrErrorFails() {
        // A blank URL fails with 10990102 and opens no dialog.
        HeimdallrCaptchaManager.captcha(RuntimeEnvironment.getApplication(), " ", callback)
        assertNull(ShadowDialog.getLatestDialog())
        // Each failing result adds one entry, in order. errorCode 0 without a captcha_id gives
        // 10990108, a nonzero errorCode is passed on unchanged, and an empty object gives -1.
        showCaptcha().deliverResult(JSONObject().put("errorCode", 0))
        showCaptcha().deliverResult(JSONObject().put("errorCode", 10990106))
        showCaptcha().deliverResult(JSONObject())
        assertEquals(listOf("fail:10990102", "fail:10990108", "fail:10990106", "fail:-1"), results)
    }
}

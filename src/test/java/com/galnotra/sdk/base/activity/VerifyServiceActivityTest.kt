/*
 * Drives the verify flow end to end against a local HTTPS stub backend. The game activity calls
 * startVerifyService, the intent it starts becomes a VerifyServiceActivity, and the test feeds
 * that screen's CaptchaDialog a solved result. The only output checked is the public observer's
 * verifyServerCall, which is formatted into one string per call. The SSL factory, host list,
 * captcha app id, request wrapper and observer list are shared across the process, so the finally
 * block puts each one back for later tests.
 */
package com.galnotra.sdk.base.activity

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.SDKObserver
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.handler.RealRequestParamsWrapper
import com.galnotra.sdk.base.network.EmptyRequestParamsWrapper
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.stubs.backend.BackendStubServer
import com.tencent.captchasdk.CaptchaDialog
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sh.lilith.WAIT_MILLIS
import org.robolectric.shadows.ShadowDialog

/** The game's startVerifyService opens the captcha screen, whose solved captcha the server checks. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VerifyServiceActivityTest {

    @Test
    fun solvedCaptchaIsCheckedByTheServerAndTheGameGetsItsToken() {
        val backend = BackendStubServer.start()
        // The default SSL socket factory is JVM-wide, so the current one is kept for the finally
        // block. The stub's client context is what lets connections reach its HTTPS port.
        val savedFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
        HttpsURLConnection.setDefaultSSLSocketFactory(backend.clientSslContext().socketFactory)
        SDKConfig.configParams.sdkHostList = mutableListOf(backend.baseUrl())
        SDKConfig.configParams.captchaAppId = "190001"
        HttpsEngine.getInstance().requestParamsWrapper = RealRequestParamsWrapper(RuntimeEnvironment.getApplication())
        val calls = mutableListOf<String>()
        val observer = object : SDKObserver() {
            override fun verifyServerCall(success: Boolean, token: String?, notifyResult: String?, code: Int, ext: String?) {
                // Only the token's length is recorded, so the assertion does not depend on its
                // characters.
                calls += "$success ${token?.length} $notifyResult $code $ext"
            }
        }
        Observables.getPublic().addObserver(observer)
        try {
            // With this set, Robolectric throws when an activity is started that the manifest does
            // not declare.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
            val game = Robolectric.buildActivity(Activity::class.java).setup().get()
            LilithSDK.getInstance().startVerifyService(game, "qq", "190001", "https://game.example/notify", "order-9")
            // The screen is built from the exact intent the SDK started, so its extras are the
            // ones startVerifyService put there.
            val screen = Robolectric.buildActivity(VerifyServiceActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
            val captcha = ShadowDialog.getLatestDialog() as CaptchaDialog
            assertTrue(captcha.isShowing)

            // the captcha page reports a solved captcha
            captcha.deliverResult(JSONObject().put("ret", 0).put("ticket", "t-1").put("randstr", "r-1"))
            // The server check can finish off the main thread. The loop therefore runs queued
            // main-looper work and sleeps 50 ms between checks until a call arrives or WAIT_MILLIS
            // passes.
            val end = System.currentTimeMillis() + WAIT_MILLIS
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                if (calls.isNotEmpty()) break
                Thread.sleep(50)
            }
            assertEquals(listOf("true 64 notified https://game.example/notify -1 order-9"), calls)
            assertTrue(screen.isFinishing)
        } finally {
            Observables.getPublic().deleteObserver(observer)
            HttpsURLConnection.setDefaultSSLSocketFactory(savedFactory)
            HttpsEngine.getInstance().requestParamsWrapper = EmptyRequestParamsWrapper()
            SDKConfig.configParams.sdkHostList = mutableListOf()
            SDKConfig.configParams.captchaAppId = ""
            backend.stop()
        }
    }
}

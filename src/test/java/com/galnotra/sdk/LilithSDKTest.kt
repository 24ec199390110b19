package com.galnotra.sdk

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import com.galnotra.sdk.base.activity.SDKBrowserActivity
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.observer.BaseObserver
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.strategy.login.LoginPluginManager
import com.galnotra.sdk.base.web.FullScreenWebActivity
import com.galnotra.sdk.base.web.WebViewParams
import com.galnotra.sdk.base.model.LLHConfiguration
import com.galnotra.sdk.common.callback.ParkInitCallback
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.compliance.useragreement.UserAgreementServiceFactory
import com.galnotra.sdk.compliance.useragreement.UserAgreementStatus
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.parkway.useParkwayEndpoint
import com.galnotra.stubs.backend.ParkwayStubServer
import com.galnotra.stubs.backend.BackendStubServer
import java.io.File
import java.time.Duration
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sh.lilith.WAIT_MILLIS
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LilithSDKTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var sdk: LilithSDK
    private lateinit var parkway: ParkwayStubServer
    private lateinit var backend: BackendStubServer

    @Before
    fun init() {
        backend = BackendStubServer.start()
        HttpsURLConnection.setDefaultSSLSocketFactory(backend.clientSslContext().socketFactory)
        // the environment's config, as the parkway config service gives it: its SDK servers are the stand-in,
        // a test backend (it checks login signatures made for a non-production environment)
        parkway = ParkwayStubServer.start(0, backend, "test", "prod")
        sdk = LilithSDK.getInstance()
        sdk.init(app, true)
    }

    // No unInit here: it ends the SDK for the process (SDKRuntime is not created again), and the
    // other tests of this JVM go on using its services. LilithSDKEndTest runs it in a JVM of its own.
    @After
    fun stop() {
        parkway.stop()
        backend.stop()
    }

    /**
     * Runs initSDKConfig with no activity and returns "success" or the failure message (an empty
     * string when it is null). It waits on the latch in 100 ms slices, idling the main looper each
     * pass. If neither callback fires within WAIT_MILLIS, the initial empty string is returned.
     */
    private fun initSdkConfig(configuration: LLHConfiguration?): String {
        // A one-element array, so the anonymous callback can write the value the method returns.
        val result = arrayOf("")
        val done = CountDownLatch(1)
        sdk.initSDKConfig(null, configuration, object : ParkInitCallback {
            override fun initSuccess() {
                result[0] = "success"
                done.countDown()
            }

            override fun initFail(errMsg: String?) {
                result[0] = errMsg.orEmpty()
                done.countDown()
            }
        })
        val end = System.currentTimeMillis() + WAIT_MILLIS
        while (System.currentTimeMillis() < end) {
            // Idled before each latch check, so callbacks posted to the main looper get to run.
            shadowOf(Looper.getMainLooper()).idle()
            if (done.await(100, TimeUnit.MILLISECONDS)) break
        }
        return result[0]
    }

    @Test
    fun initReadsTheResourceConfigAndParkConfig() {
        assertTrue(sdk.isForeign)
        // Only prod is available, which is why staging counts as an outside environment in the
        // next test.
        assertEquals(listOf("prod"), sdk.availableEnvIds)
        assertEquals(SDKConfig.configParams.appId, sdk.appId)
        assertFalse(sdk.logSessionId.isNullOrEmpty())
    }

    @Test
    fun initSdkConfigLoadsTheEnvironmentsParkwayConfig() {
        assertEquals("30990004", initSdkConfig(null))
        assertEquals("30990006", initSdkConfig(LLHConfiguration("staging")))
        useParkwayEndpoint(parkway.url())
        assertEquals("success", initSdkConfig(LLHConfiguration("prod")))
        assertEquals("prod", sdk.parkEnvId)
        assertEquals("2001", sdk.gameId)
        assertEquals(listOf(backend.baseUrl()), SDKConfig.configParams.sdkHostList)
        // Configured: the login plug-ins of this build are registered
        assertTrue(LoginPluginManager.getInstance().isModuleValid(LoginType.TYPE_GOOGLE_LOGIN))
    }

    @Test
    fun initAfterAgreementAgreedConfirmsTheAcceptedAgreement() {
        useParkwayEndpoint(parkway.url())
        assertEquals("success", initSdkConfig(LLHConfiguration("prod")))
        // The status is stored as accepted first. initAfterAgreementAgreed is then expected to
        // bring the lifecycle to AgreementConfirmed, which the loop polls every 50 ms with the
        // main looper idled, for up to WAIT_MILLIS.
        UserAgreementServiceFactory.getInstance().setAgreementStatus(app, UserAgreementStatus.accepted())
        sdk.initAfterAgreementAgreed()
        val end = System.currentTimeMillis() + WAIT_MILLIS
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (sdk.mSDKLifecycle.lifecycleState == SDKLifecycle.State.AgreementConfirmed) break
            Thread.sleep(50)
        }
        assertEquals(SDKLifecycle.State.AgreementConfirmed, sdk.mSDKLifecycle.lifecycleState)
    }

    @Test
    fun initSdkConfigFailsWhenNoEndpointAnswers() {
        // nothing listens on port 1 of this machine
        useParkwayEndpoint("http://127.0.0.1:1")
        // Only success is ruled out; the failure text itself is not checked.
        assertTrue(initSdkConfig(LLHConfiguration("prod")) != "success")
    }

    @Test
    fun observersGetTheGamesNotificationsUntilRemoved() {
        val calls = mutableListOf<String>()
        val observer = object : SDKObserver() {
            override fun onLoginFinish(uid: Long, session: String?, loginType: LoginType?) {
                calls += "login $uid on ${Thread.currentThread().name}"
            }
        }
        val thread = HandlerThread("game").apply { start() }
        sdk.addSDKObserver(observer, Handler(thread.looper))
        // The array's first element selects the notification: 3 with uid 5 arrives as
        // onLoginFinish. The recorded thread name shows the observer ran on the handler's game
        // thread.
        sdk.notifySDKObservers(arrayOf<Any>(3, 5L, "t", LoginType.TYPE_GOOGLE_LOGIN, ""))
        shadowOf(thread.looper).idle()
        sdk.removeSDKObserver(observer)
        // Sent after removeSDKObserver. Both the game looper and the main looper are idled, so a
        // late delivery on either would appear as a second entry.
        sdk.notifySDKObservers(arrayOf<Any>(3, 6L, "t", LoginType.TYPE_GOOGLE_LOGIN, ""))
        shadowOf(thread.looper).idle()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("login 5 on game"), calls)
    }

    @Test
    fun setLocaleChangesTheLocaleResourcesAreReadIn() {
        sdk.setLocale(Locale.JAPAN)
        // The first locale of the application's resources configuration is the one resources are
        // read in.
        assertEquals(Locale.JAPAN, app.resources.configuration.locales[0])
    }

    @Test
    fun lifecycleReportsReachTheSdkAndCloseSdkUiFinishesItsScreens() {
        val reported = mutableListOf<Any>()
        val observer = object : BaseObserver() {
            override fun onUpdate(cmd: Int, data: Array<Any>) {
                // Only command 101 is collected; its first datum is 2 after reportResume and 3
                // after reportPause, in that order.
                if (cmd == 101) reported += data[0]
            }
        }
        Observables.getInternal().addObserver(observer)
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        sdk.reportResume(game)
        sdk.reportPause(game)
        shadowOf(Looper.getMainLooper()).idle()
        // Removed once both reports have been idled through, so the list holds only what these two
        // calls caused.
        Observables.getInternal().deleteObserver(observer)
        assertEquals(listOf<Any>(2, 3), reported)
        // After the reports, the SDK's activity reference holds this same game activity.
        assertSame(game, sdk.activityReference.get())

        val page = Robolectric.buildActivity(
            FullScreenWebActivity::class.java,
            Intent().putExtra("extra_params", WebViewParams("about:blank"))
        ).setup().get()
        // the in-app browser (visitWeb, the user centre's Terms and Privacy) is one of them
        sdk.startBrowserActivity(game, "https://example.org/terms", "Terms")
        // Under Robolectric, startBrowserActivity only records the intent; building an activity
        // from nextStartedActivity creates the browser that closeSDKUI must then finish, while the
        // game activity keeps running.
        val browser = Robolectric.buildActivity(SDKBrowserActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        sdk.closeSDKUI()
        assertTrue(page.isFinishing)
        assertTrue(browser.isFinishing)
        assertFalse(game.isFinishing)
    }

    @Test
    fun toastsShowTheGamesMessageForTheGivenTime() {
        sdk.showSystemToast(app, "saved", 1000, 14f)
        // The system toast's view is a TextView that carries the message.
        assertEquals("saved", (ShadowToast.getLatestToast().view as TextView).text.toString())

        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = game.window.decorView as ViewGroup
        val before = root.childCount
        sdk.showToastView(game, "hello", 1000, 14f)
        // showToastView adds its TextView to the decor view at the next child index. Idling the
        // main looper for the 1000 ms duration removes it, so the child count returns to its
        // earlier value.
        assertEquals("hello", (root.getChildAt(before) as TextView).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(before, root.childCount)
    }

    /** Runs the main looper until the value is there (the SDK's threads answer), for at most WAIT_MILLIS. */
    private fun <T> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + WAIT_MILLIS
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // The first non-null value ends the wait; running out of time throws instead of
            // returning null, so callers always get a value.
            value()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("no answer")
    }

    @Test
    fun generateQRCodeSavesTheShareLinkOfTheGamesPoolAsAnImage() {
        useParkwayEndpoint(parkway.url())
        assertEquals("success", initSdkConfig(LLHConfiguration("prod")))
        sdk.generateQRCode(240, 240)
        // The result arrives as a broadcast: the last one whose type extra is 25 carries a success
        // flag and the path of the saved image, which must be non-empty.
        val result = await { shadowOf(app).broadcastIntents.lastOrNull { it.getIntExtra("type", 0) == 25 } }
        assertTrue(result.getBooleanExtra("success", false))
        assertTrue(File(result.getStringExtra("qrcode_inside_path")!!).length() > 0)
        // Exactly one request reached /sharelink on the backend during generation.
        assertEquals(1, backend.hits("/sharelink"))
    }
}

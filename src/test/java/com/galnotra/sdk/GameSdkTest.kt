package com.galnotra.sdk

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.ViewGroup
import com.galnotra.sdk.account.AccountServiceFactory
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.domestic.params.PhoneParams
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.handler.RealRequestParamsWrapper
import com.galnotra.sdk.base.jni.JniBridge
import com.galnotra.sdk.base.model.LLHConfiguration
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.common.callback.ParkInitCallback
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType
import com.galnotra.sdk.common.util.SPUtil
import com.galnotra.sdk.compliance.useragreement.internal.UserAgreementStateStore
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.base.ui.R
import com.galnotra.sdk.parkway.useParkwayEndpoint
import com.galnotra.sdk.webkit.LLWebBaseJSBridge
import com.galnotra.sdk.webkit.LLWebView
import com.galnotra.stubs.backend.BackendStubServer
import com.galnotra.stubs.backend.ParkwayStubServer
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sh.lilith.WAIT_MILLIS

/**
 * The SDK as the game starts it (reportOnCreate, initSDKConfig, the JniBridge observer) against the
 * SDK's backend and parkway stand-ins; what reaches the game's native side is collected in [answers],
 * each a list led by the native call's name (the pay result: success, code, item and amount). Subclasses run with Conscrypt off (the stand-ins' TLS is
 * the JDK's).
 */
abstract class GameSdkTest {
    protected val app: Application = RuntimeEnvironment.getApplication()
    protected val answers = LinkedBlockingQueue<List<Any?>>()
    protected lateinit var game: Activity
    private var parkConfig: String? = null

    /** This build's ParkConfig.json, from the one that ships. */
    protected open fun buildParkConfig(shipped: String) = shipped

    @Before
    fun startGame() {
        HttpsURLConnection.setDefaultSSLSocketFactory(backend.clientSslContext().socketFactory)
        // the SDK with its UI, as the game starts it (MyApplication)
        LilithSDK.getInstance().init(app, false)
        // the common request fields, as the SDK's runtime sets them (a test class before may have taken them away)
        HttpsEngine.getInstance().requestParamsWrapper = RealRequestParamsWrapper(app)
        parkConfig = parkConfig ?: SDKConfig.parkConfigJson
        SDKConfig.parkConfigJson = buildParkConfig(parkConfig!!)
        useParkwayEndpoint(parkway.url())
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        LilithSDK.getInstance().reportOnCreate(game, false)
        // the player accepted the SDK's agreement at an earlier start (the one the backend names: eula-<app id>, version 1)
        UserAgreementStateStore.setUserAccepted("eula-1001", 1, true)
        val configured = LinkedBlockingQueue<String>()
        LilithSDK.getInstance().initSDKConfig(game, LLHConfiguration("prod"), object : ParkInitCallback {
            override fun initSuccess() { configured.add("ok") }
            override fun initFail(errMsg: String?) { configured.add(errMsg.orEmpty()) }
        })
        assertEquals("ok", next(configured))
        JniBridge.setInstance(object : JniBridge() {
            override fun callPayFinished(success: Boolean, errCode: Int, errMessage: String?, payment: Int, orderId: String?, payType: Int) {
                answers.add(listOf("pay", success, errCode, orderId, payment))
            }

            override fun callQuerySkusResult(skuItems: String?, errMsg: String?) {
                answers.add(listOf("skus", skuItems))
            }

            override fun callUserDoInProtocolView(confirm: Boolean) {
                answers.add(listOf("protocol", confirm))
            }

            override fun callIdentified() {
                answers.add(listOf("identified"))
            }
        })
        JniBridge.onActivityCreated(game)
        jni("start")
    }

    @After
    fun logOut() {
        UserManager.getInstance().setCurrentUser(null)
        SDKConfig.parkConfigJson = parkConfig
        // each config adds its hosts to the list
        SDKConfig.configParams.sdkHostList.clear()
    }

    companion object {
        // one backend for the class: the SDK keeps the host it was configured with
        @JvmStatic
        protected lateinit var backend: BackendStubServer
        private lateinit var parkway: ParkwayStubServer

        @JvmStatic
        @BeforeClass
        fun startStandIns() {
            // every client of the JVM (OkHttp's too) trusts the stand-ins
            BackendStubServer.trustInThisJvm()
            backend = BackendStubServer.start()
            // the hosts the code names (the purchase callbacks') are the backend's
            backend.serveNamedHosts()
            parkway = ParkwayStubServer.start(0, backend, "test", "prod")
        }

        @JvmStatic
        @AfterClass
        fun stopStandIns() {
            parkway.stop()
            backend.stop()
        }
    }

    /**
     * The next item, running the main looper (the SDK tells a failure 300 ms after it); null if none came within
     * WAIT_MILLIS, or within the given tries (of 50 ms each: a check that nothing more comes).
     */
    protected fun <T> next(queue: LinkedBlockingQueue<T>, tries: Int = Int.MAX_VALUE): T? {
        val end = System.currentTimeMillis() + WAIT_MILLIS
        for (i in 0 until tries) {
            if (System.currentTimeMillis() > end) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            return queue.poll(50, TimeUnit.MILLISECONDS) ?: continue
        }
        return null
    }

    /** Runs the main looper and its clock until the check holds (WAIT_MILLIS at most); whether it holds. */
    protected fun waitUntil(check: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + WAIT_MILLIS
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
        return check()
    }

    /** A web page's call through window.parkJSBridge. */
    protected fun callFromPage(page: Activity, method: String, args: String) {
        val webView = page.findViewById<ViewGroup>(R.id.container_webview).getChildAt(0) as LLWebView
        (shadowOf(webView).getJavascriptInterface(LLWebBaseJSBridge.BRIDGE_NAME) as LLWebBaseJSBridge).invoke(method, args)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** JniBridge's static entry, as the engine calls it. */
    protected fun jni(method: String, vararg args: Any): Any? =
        JniBridge::class.java.declaredMethods.first { it.name == method && it.parameterCount == args.size }
            .apply { isAccessible = true }.invoke(null, *args)

    /** Logs in with the code the backend sent to the phone. */
    protected fun logIn(phone: String) {
        val account = AccountServiceFactory.getInstance()
        // The GPU probe needs a GL driver, which the JVM lacks: the model is as an earlier probe left it.
        SPUtil.put("GPU_MODEL", "test-gpu")
        val done = LinkedBlockingQueue<Any>()
        account.sendCode(phone, SendCodeType.PHONE, SendCodeScene.LOGIN, ResultCallback { done.add(it) })
        next(done)
        account.loginOrRegister(game, PhoneParams(phone, backend.sentCode(phone)), ResultCallback { done.add(it) })
        assertTrue(next(done).toString(), account.getCurrentUser() != null)
    }
}

package com.galnotra.sdk.payment

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.android.billingclient.api.PlayStoreStandIn
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.LilithSDKUILess
import com.galnotra.sdk.account.AccountServiceFactory
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.domestic.params.PhoneParams
import com.galnotra.sdk.base.handler.RealRequestParamsWrapper
import com.galnotra.sdk.base.jni.JniBridge
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.model.LLHConfiguration
import com.galnotra.sdk.common.callback.ParkInitCallback
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType
import com.galnotra.sdk.common.util.SPUtil
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.parkway.useParkwayEndpoint
import com.galnotra.stubs.backend.BackendStubServer
import com.galnotra.stubs.backend.ParkwayStubServer
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import org.json.JSONArray
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/**
 * The game's pay and product calls (JniBridge, as the engine makes them) through the Google Play
 * pay path: the SDK's backend stand-in and the Play store stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class GooglePayTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val answers = LinkedBlockingQueue<List<Any?>>()
    private lateinit var game: Activity

    @Before
    fun start() {
        HttpsURLConnection.setDefaultSSLSocketFactory(backend.clientSslContext().socketFactory)
        LilithSDK.getInstance().init(app, true)
        // the common request fields, as the SDK's runtime sets them (a test class before may have taken them away)
        HttpsEngine.getInstance().requestParamsWrapper = RealRequestParamsWrapper(app)
        useParkwayEndpoint(parkway.url())
        val configured = LinkedBlockingQueue<String>()
        LilithSDK.getInstance().initSDKConfig(null, LLHConfiguration("prod"), object : ParkInitCallback {
            override fun initSuccess() { configured.add("ok") }
            override fun initFail(errMsg: String?) { configured.add(errMsg.orEmpty()) }
        })
        assertEquals("ok", next(configured))
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        JniBridge.setInstance(object : JniBridge() {
            override fun callPayFinished(success: Boolean, errCode: Int, errMessage: String?, payment: Int, orderId: String?, payType: Int) {
                answers.add(listOf(success, errCode, orderId))
            }

            override fun callQuerySkusResult(skuItems: String?, errMsg: String?) {
                answers.add(listOf(skuItems))
            }
        })
        JniBridge.onActivityCreated(game)
        jni("start")
        // the facade's guard against repeated taps outlives a test, whose clock starts again: no tap yet
        LilithSDKUILess::class.java.getDeclaredField("mLastClick").apply { isAccessible = true }.setLong(null, Long.MIN_VALUE / 2)
    }

    @After
    fun logOut() = UserManager.getInstance().setCurrentUser(null)

    companion object {
        // one backend for the class: the SDK keeps the host it was configured with
        private lateinit var backend: BackendStubServer
        private lateinit var parkway: ParkwayStubServer

        @JvmStatic
        @BeforeClass
        fun startStandIns() {
            backend = BackendStubServer.start()
            parkway = ParkwayStubServer.start(0, backend, "test", "prod")
        }

        @JvmStatic
        @AfterClass
        fun stopStandIns() {
            parkway.stop()
            backend.stop()
        }
    }

    private fun <T> next(queue: LinkedBlockingQueue<T>, tries: Int = 200): T? {
        for (i in 0 until tries) {
            // the SDK tells a failure 300 ms after it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            return queue.poll(50, TimeUnit.MILLISECONDS) ?: continue
        }
        return null
    }

    private fun jni(method: String, vararg args: Any) {
        JniBridge::class.java.declaredMethods.first { it.name == method && it.parameterCount == args.size }
            .apply { isAccessible = true }.invoke(null, *args)
    }

    private fun logIn(phone: String) {
        val account = AccountServiceFactory.getInstance()
        // The GPU probe needs a GL driver, which the JVM lacks: the model is as an earlier probe left it.
        SPUtil.put("GPU_MODEL", "test-gpu")
        val done = LinkedBlockingQueue<Any>()
        account.sendCode(phone, SendCodeType.PHONE, SendCodeScene.LOGIN, ResultCallback { done.add(it) })
        next(done)
        account.loginOrRegister(game, PhoneParams(phone, backend.sentCode(phone)), ResultCallback { done.add(it) })
        assertTrue(next(done).toString(), account.getCurrentUser() != null)
    }

    /** The pay result the game gets last (the observer gives it once without and once with its code). */
    private fun pay(sku: String, type: Int): List<Any?>? {
        jni("pay", sku, "cp-$sku", type)
        next(answers)
        return next(answers)
    }

    @Test
    fun aPurchaseEndsUnpaidAndTheGameIsToldSo() {
        logIn("13800000101")
        // the store's sheet ends with the payment pending: the SDK's server finds it not paid
        assertEquals(listOf(false, 10036126, "gem_100"), pay("gem_100", 0))
        assertNull(next(answers, 20))
        assertFalse(backend.googleOrderFor("cp-gem_100")!!.getBoolean("delivered"))
    }

    @Test
    fun aPurchaseTheTestPaysIsVerifiedDeliveredAndTheGameToldOnce() {
        logIn("13800000102")
        LilithSDK.getInstance().setPayNotifyUrl("https://game.example/notify")
        PlayStoreStandIn.payNextPurchase()
        assertEquals(listOf(true, 0, "gem_200"), pay("gem_200", 0))
        assertNull(next(answers, 20))
        val order = backend.googleOrderFor("cp-gem_200")!!
        assertTrue(order.getBoolean("delivered"))
        assertEquals("https://game.example/notify", order.getString("notify_url"))
    }

    @Test
    fun aSubscriptionThePlayerPaysIsDelivered() {
        logIn("13800000103")
        PlayStoreStandIn.payNextPurchase()
        assertEquals(listOf(true, 0, "vip_month"), pay("vip_month", 1))
    }

    @Test
    fun withoutALoggedInPlayerNoOrderIsMade() {
        assertEquals(listOf(false, 11404, "gem_300"), pay("gem_300", 0))
    }

    @Test
    fun productsAndPricesReachTheGame() {
        jni("querySkus", arrayOf("gem_100", "Bad Id"))
        val skus = JSONArray(next(answers)!![0] as String)
        assertEquals(1, skus.length())
        assertEquals("gem_100", skus.getJSONObject(0).getString("product_id"))
        assertEquals(0, skus.getJSONObject(0).getInt("item_type"))
        assertEquals(990000L, skus.getJSONObject(0).getLong("price_amount_micros"))
        jni("querySkusWithSubs", arrayOf("vip_month"))
        assertEquals(1, JSONArray(next(answers)!![0] as String).getJSONObject(0).getInt("item_type"))
        // an empty list is refused: the game gets no products
        jni("querySkus", arrayOf<String>())
        assertEquals(listOf<Any?>(null), next(answers))
    }
}

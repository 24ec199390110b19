/*
 * Runs the registered third-party pay service against a local HTTPS backend stub. setUp points the
 * shared HTTPS engine and SDK config at the stub, and tearDown puts back the default socket
 * factory, the params wrapper and the host list. One test polls an order's status before and after
 * the stub marks it paid. The other starts pays that must fail early and reads each error code.
 */
package com.galnotra.sdk.payment.tpp

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.network.EmptyRequestParamsWrapper
import com.galnotra.sdk.base.handler.RealRequestParamsWrapper
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.spi.ModuleBootstrap
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.constant.ErrorConstants
import com.galnotra.sdk.common.constant.HttpsConstants
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.context.SDKInternalContext
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.stubs.backend.BackendStubServer
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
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
class TppOrderStatusTest {
    private lateinit var backend: BackendStubServer
    private lateinit var savedFactory: SSLSocketFactory

    @Before
    fun setUp() {
        backend = BackendStubServer.start()
        // The default factory is saved so tearDown can restore it; otherwise later tests in the
        // same JVM would keep using the stub's SSL context.
        savedFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
        HttpsURLConnection.setDefaultSSLSocketFactory(backend.clientSslContext().socketFactory)
        SDKConfig.init(RuntimeEnvironment.getApplication(), false)
        SDKConfig.getConfigParams().appId = "1001"
        SDKConfig.getConfigParams().sdkHostList.apply { clear(); add(backend.baseUrl()) }
        // hostIndex is private, so reflection resets it to 0 and requests go to the first host,
        // the stub just put in the list.
        HttpsEngine::class.java.getDeclaredField("hostIndex").apply { isAccessible = true }.setInt(HttpsEngine.getInstance(), 0)
        HttpsEngine.getInstance().setRequestParamsWrapper(RealRequestParamsWrapper(RuntimeEnvironment.getApplication()))
    }

    @After
    fun tearDown() {
        HttpsURLConnection.setDefaultSSLSocketFactory(savedFactory)
        HttpsEngine.getInstance().setRequestParamsWrapper(EmptyRequestParamsWrapper())
        SDKConfig.getConfigParams().sdkHostList.clear()
        backend.stop()
    }

    /**
     * Starts the async query and pumps the main looper every 20 ms until the callback sets a
     * result or WAIT_MILLIS runs out. A null return means no callback came.
     */
    private fun query(tpp: TppService, orderNo: String): CallResult<out Int, out Unit>? {
        var result: CallResult<out Int, out Unit>? = null
        tpp.queryOrderStatusAsync(orderNo, ResultCallback { result = it })
        val end = System.currentTimeMillis() + WAIT_MILLIS
        while (result == null && System.currentTimeMillis() < end) {
            // Idling runs any work posted to the main looper, so a callback delivered there can
            // arrive.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return result
    }

    @Test
    fun theRegisteredTppServiceAsksTheBackendAndAnOrderIsPaidOnlyOncePaid() {
        ModuleBootstrap.bootstrap(SDKInternalContext.Builder().build())
        val tpp = ServiceManager.instance.get(TppService::class.java)!!

        // Before payOrder the stub's order reads as 0; after it, the same query gives 1.
        assertEquals(0, query(tpp, "order-1")?.getOrNull())
        backend.payOrder("order-1")
        assertEquals(1, query(tpp, "order-1")?.getOrNull())
        // Two queries give two hits: each query sends exactly one request to the path at that
        // CMD_FILE_MAP entry.
        assertEquals(2, backend.hits(HttpsConstants.CMD_FILE_MAP[343]))
    }

    /** A pay that can't start still answers the caller: no one logged in, then a pay type that is off. */
    @Test
    fun aPayThatCannotStartAnswersTheCallerWithItsError() {
        ModuleBootstrap.bootstrap(SDKInternalContext.Builder().build())
        val tpp = ServiceManager.instance.get(TppService::class.java)!!
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Unlike query, this reads the result after a single looper idle, since these errors need
        // no network wait. Both a success and a missing result return null.
        fun payError(): Int? {
            var result: CallResult<out TppPayResult, out Unit>? = null
            tpp.requestPayAsync(activity, TppPaymentRequest(PayType.TYPE_ALI, 1, name = "gem", desc = "gem"), ResultCallback { result = it })
            shadowOf(Looper.getMainLooper()).idle()
            return (result as? CallResult.Error)?.errCode
        }
        UserManager.getInstance().setCurrentUser(null)
        assertEquals(ErrorConstants.ERR_LOGIN_STATE_INVALID, payError())
        UserManager.getInstance().setCurrentUser(User(7L, "t", LoginType.TYPE_GOOGLE_LOGIN))
        // With a user logged in, the Ali pay is expected to be refused with 50000005.
        assertEquals(50000005, payError())
        UserManager.getInstance().setCurrentUser(null)
    }
}

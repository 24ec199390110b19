/*
 * Tests AccountService against an HTTPS backend stub, using real send-code, login and bind
 * requests. setUp points SDKConfig's host list and HttpsEngine at the stub, and tearDown restores
 * the socket factory, request wrapper, hosts and current user, so each test starts logged out with
 * no leftover state. await turns the callback API into a blocking call by idling the main looper
 * until the result arrives. sendCode reads the code the stub recorded for an address, so login and
 * bind submit a code that was actually issued.
 */
package com.galnotra.sdk.account

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.domestic.params.PhoneParams
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.handler.RealRequestParamsWrapper
import com.galnotra.sdk.base.network.EmptyRequestParamsWrapper
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType
import com.galnotra.sdk.common.util.SPUtil
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.stubs.backend.BackendStubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountServiceTest {

    private lateinit var backend: BackendStubServer
    private lateinit var savedFactory: SSLSocketFactory
    /**
     * The factory's shared instance, the same object in every test, which is why tearDown clears
     * its current user.
     */
    private val account = AccountServiceFactory.getInstance()
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Before
    fun setUp() {
        SDKConfig.init(RuntimeEnvironment.getApplication(), false)
        // The GPU probe needs a GL driver, which the JVM lacks: the model is as an earlier probe left it.
        SPUtil.put("GPU_MODEL", "test-gpu")
        backend = BackendStubServer.start()
        savedFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
        HttpsURLConnection.setDefaultSSLSocketFactory(backend.clientSslContext().socketFactory)
        SDKConfig.configParams.appId = "1001"
        // Leaves exactly one host, the stub's base URL.
        SDKConfig.configParams.sdkHostList.apply { clear(); add(backend.baseUrl()) }
        // Resets the engine's private host index by reflection, so requests use entry 0, the only
        // host in the list.
        HttpsEngine::class.java.getDeclaredField("hostIndex").apply { isAccessible = true }.setInt(HttpsEngine.getInstance(), 0)
        // Swapped back to EmptyRequestParamsWrapper in tearDown.
        HttpsEngine.getInstance().requestParamsWrapper = RealRequestParamsWrapper(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        HttpsURLConnection.setDefaultSSLSocketFactory(savedFactory)
        HttpsEngine.getInstance().requestParamsWrapper = EmptyRequestParamsWrapper()
        SDKConfig.configParams.sdkHostList.clear()
        UserManager.getInstance().setCurrentUser(null)
        backend.stop()
    }

    /** Runs the call, idling the main looper until its callback has the result. */
    private fun <T, E> await(call: (ResultCallback<T, E>) -> Unit): CallResult<out T, out E> {
        var result: CallResult<out T, out E>? = null
        call(ResultCallback { result = it })
        // Checks for the result before each idle, then sleeps 25 ms so background request threads
        // can progress. After WAIT_MILLIS the assertNotNull fails with "no result".
        val end = System.currentTimeMillis() + WAIT_MILLIS
        while (System.currentTimeMillis() < end) {
            if (result != null) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
        }
        assertNotNull("no result", result)
        return result!!
    }

    private fun <T> ok(result: CallResult<out T, *>): T {
        assertTrue("$result", result.isSuccess)
        // After the isSuccess assertion, the result is read as CallResult.Success to return its
        // data.
        return (result as CallResult.Success).data
    }

    private fun sendCode(to: String, type: SendCodeType, scene: SendCodeScene): String {
        val sent = await { account.sendCode(to, type, scene, it) }
        assertTrue("send code: $sent", sent.isSuccess)
        // Returns the code the stub issued to this address, not anything the app holds.
        return backend.sentCode(to)
    }

    @Test
    fun phoneLoginWithTheSentCodeStoresTheUserAndTheCodeIsUsedUp() {
        val code = sendCode("13800000001", SendCodeType.PHONE, SendCodeScene.LOGIN)

        val login = await { account.loginOrRegister(activity, PhoneParams("13800000001", code), it) }

        val user = ok(login)
        assertTrue(user.appUid > 0)
        assertEquals(LoginType.TYPE_MOBILE_LOGIN, user.loginType)
        assertSame(user, account.getCurrentUser())
        // Reuses the same phone code for a second login; the test expects an error with code
        // 11010.
        val again = await { account.loginOrRegister(activity, PhoneParams("13800000001", code), it) }
        assertEquals(11010, (again as CallResult.Error).errCode)
    }

    @Test
    fun emailBoundToTheUserLogsInToTheSameUser() {
        val phoneCode = sendCode("13800000002", SendCodeType.PHONE, SendCodeScene.LOGIN)
        val user = ok(await { account.loginOrRegister(activity, PhoneParams("13800000002", phoneCode), it) })

        val bindParams = EmailLoginParams().apply {
            this.account = "player@example.com"
            // The bind needs its own code, sent for the BIND scene; the later email login sends a
            // fresh one for the LOGIN scene.
            this.code = sendCode("player@example.com", SendCodeType.EMAIL, SendCodeScene.BIND)
        }
        val bind = await { account.bind(activity, bindParams, it) }

        assertTrue("bind: $bind", bind.isSuccess)
        assertTrue(account.getCurrentUser()!!.userInfo.containsLoginType(LoginType.TYPE_LILITH_LOGIN))
        val emailLogin = EmailLoginParams().apply {
            this.account = "player@example.com"
            this.code = sendCode("player@example.com", SendCodeType.EMAIL, SendCodeScene.LOGIN)
        }
        val login = await { account.loginOrRegister(activity, emailLogin, it) }
        // Equal appUids show that the email login reaches the user who first signed in by phone.
        assertEquals(user.appUid, ok(login).appUid)
    }
}

package com.galnotra.sdk.account

import com.galnotra.sdk.LilithSDK
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.ResultReceiver
import android.view.ViewGroup
import com.galnotra.sdk.base.activity.AccountVerificationActivity
import com.galnotra.sdk.base.strategy.login.twitter.AuthWebActivity
import com.galnotra.sdk.base.web.WebViewParams
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.special.uiless.UILessBindActivity
import com.galnotra.sdk.special.uiless.UILessSwitchLoginActivity
import com.galnotra.sdk.webkit.LLWebBaseJSBridge
import com.galnotra.sdk.webkit.LLWebView
import org.robolectric.Shadows.shadowOf
import com.galnotra.sdk.account.ui.BindActivity
import com.galnotra.sdk.account.ui.LoginActivity
import com.galnotra.sdk.account.ui.SetPasswordActivity
import com.galnotra.sdk.base.jni.JniBridge
import com.galnotra.sdk.parkway.useParkwayEndpoint
import com.galnotra.stubs.backend.BackendStubServer
import com.galnotra.stubs.backend.ParkwayStubServer
import com.vellavia.engine.GameRun
import com.vellavia.engine.MainActivity
import java.util.concurrent.LinkedBlockingQueue
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowToast

/**
 * The account jobs as a player drives them from the game's JniBridge calls: the game (MainActivity, its engine calls
 * through GameRun) with the backend and parkway stand-ins; the answers the game gets are caught where the native side
 * would take them. (Runs in its own JVM, as the tests that start MyApplication do.)
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class AccountStartTest {
    /** The game's native side: each answer of the SDK as one line. */
    class Game : JniBridge() {
        val answers = LinkedBlockingQueue<String>()

        override fun callLoginFinished(success: Boolean, errCode: Int, errMsg: String?, loginType: Int, authType: Int, userId: String?, tokenCP: String?) {
            answers.add("login $success $errCode $loginType")
        }

        override fun callBindFinished(success: Boolean, errCode: Int, errMsg: String?, loginType: Int, authType: Int, userId: String?, tokenCP: String?) {
            answers.add("bind $success $errCode $loginType")
        }

        override fun callSwitchFinished(success: Boolean, errCode: Int, errMsg: String?, loginType: Int, authType: Int, userId: String?, tokenCP: String?) {
            answers.add("switch $success $errCode $loginType")
        }
    }

    /** The game's next answer, the program running on meanwhile (up to 10 s). */
    private fun answer(): String? {
        for (i in 0 until 50) {
            game.answers.poll()?.let { return it }
            run.settle(200)
        }
        return null
    }

    private val game = Game()
    private val run = GameRun().apply { stepMillis = 300 }
    private lateinit var parkway: ParkwayStubServer

    @Before
    fun serveTheConfig() {
        parkway = ParkwayStubServer.start(0, backend, "test", "prod")
        useParkwayEndpoint(parkway.url())
    }

    @After
    fun stop() {
        run.finishAll()
        parkway.stop()
    }

    companion object {
        private lateinit var backend: BackendStubServer

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            backend = BackendStubServer.start()
            BackendStubServer.trustInThisJvm()
            GameRun.backend = backend
        }

        @JvmStatic
        @AfterClass
        fun stopBackend() = backend.stop()
    }

    /** The game started, its agreement accepted and its observer registered. */
    private fun startGame() {
        run.launch(game)
        run.click("positiveButton")
        run.jni("start", null)
    }

    private fun loginByCode(email: String) {
        run.type("emailEditText", email)
        run.click("submitCodeButton")
        run.typeCode("digitsInput", email)
    }

    /** The game started and logged in with the email's code, as acc4 does. */
    private fun loggedIn(email: String) {
        startGame()
        run.jni("login", null)
        loginByCode(email)
        assertEquals("login true 0 1", answer())
    }

    @Test
    fun acc4LoginWithEmailAndCode() {
        startGame()
        run.jni("login", null)
        run.await(LoginActivity::class.java)
        loginByCode("code@example.com")
        assertEquals("login true 0 1", answer())
        run.await(MainActivity::class.java)
    }

    @Test
    fun acc2LoginAgainWithTheSavedUser() {
        startGame()
        run.jni("login", null)
        loginByCode("saved@example.com")
        assertEquals("login true 0 1", answer())
        // the game asks again: the saved user logs in with its token, no screen
        run.jni("login", null)
        assertEquals("login true 0 7", answer())
        run.await(MainActivity::class.java)
    }

    @Test
    fun acc14ResetPasswordThenAcc3LogInWithIt() {
        startGame()
        run.jni("login", null)
        loginByCode("pass@example.com")
        assertEquals("login true 0 1", answer())
        run.jni("logout", null)
        run.jni("login", null)
        run.type("emailEditText", "pass@example.com")
        run.click("switchToPasswordButton")
        run.click("forgotPasswordButton")
        run.click("positiveButton")
        run.await(SetPasswordActivity::class.java)
        run.typeCode("codeEditText", "pass@example.com")
        run.type("passwordEditText", "Secret123")
        run.click("submitButton")
        // the new password logs the user in again: after a first login the game hears it as a switch
        assertEquals("switch true 0 1", answer())

        run.jni("logout", null)
        run.jni("login", null)
        run.type("emailEditText", "pass@example.com")
        run.click("switchToPasswordButton")
        run.type("passwordEditText", "Wrong1234")
        run.click("submitPasswordButton")
        run.settle(1500)
        assertEquals("Wrong account or password.", ShadowToast.getTextOfLatestToast())
        assertEquals(null, game.answers.poll())
        run.type("passwordEditText", "Secret123")
        run.click("submitPasswordButton")
        assertEquals("login true 0 1", answer())
    }

    @Test
    fun bind1Bind2BindAnotherEmailOnTheBindScreen() {
        loggedIn("owner@example.com")
        LilithSDK.getInstance().startBindAccount(run.top())
        run.await(BindActivity::class.java)
        run.type("emailEditText", "second@example.com")
        run.click("submitButton")
        run.typeCode("digitsInput", "second@example.com")
        assertEquals("bind true 0 1", answer())
        run.await(MainActivity::class.java)
    }

    @Test
    fun acc18VerificationPageHandsTheReVerifyBack() {
        startGame()
        var result = 0
        val receiver = object : ResultReceiver(null) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                result = resultCode
            }
        }
        run.top()!!.startActivity(Intent(run.top(), AccountVerificationActivity::class.java)
            .putExtra("extra_params", WebViewParams("https://verify.example.com/page"))
            .putExtra("resultReceiver", receiver))
        val page = run.await(AccountVerificationActivity::class.java)
        val webView = page.findViewById<ViewGroup>(com.galnotra.sdk.base.ui.R.id.container_webview).getChildAt(0) as LLWebView
        // the page's call through window.parkJSBridge
        (shadowOf(webView).getJavascriptInterface(LLWebBaseJSBridge.BRIDGE_NAME) as LLWebBaseJSBridge).invoke("reVerifySuccess", "{}")
        run.settle(300)
        assertEquals(Activity.RESULT_OK, result)
    }

    @Test
    fun acc20UiLessSwitchLoginReportsTheStrategysResult() {
        loggedIn("uiless@example.com")
        run.top()!!.startActivity(Intent(run.top(), UILessSwitchLoginActivity::class.java)
            .putExtra(UILessSwitchLoginActivity.EXTRA_LOGIN_TYPE, LoginType.TYPE_TWITTER_LOGIN))
        // Twitter's sign-in page, which the player leaves
        run.await(AuthWebActivity::class.java)
        run.back()
        assertEquals("switch false -20 11", answer())
        // a type this build can't log in with is refused at once
        run.top()!!.startActivity(Intent(run.top(), UILessSwitchLoginActivity::class.java)
            .putExtra(UILessSwitchLoginActivity.EXTRA_LOGIN_TYPE, LoginType.TYPE_FACEBOOK_LOGIN))
        assertEquals("switch false -1 2", answer())
    }

    @Test
    fun bind7UiLessBindSwitchesToThePlayerWhoHasTheAccount() {
        loggedIn("taken@example.com")
        run.jni("logout", null)
        run.jni("login", null)
        loginByCode("binder@example.com")
        assertEquals("login true 0 1", answer())
        run.top()!!.startActivity(Intent(run.top(), UILessBindActivity::class.java)
            .putExtra("loginType", LoginType.TYPE_EMAIL_LOGIN))
        run.type("emailEditText", "taken@example.com")
        run.click("submitButton")
        run.typeCode("digitsInput", "taken@example.com")
        // the account is the other player's: the switch to that player is offered
        run.click("positiveButton")
        assertEquals("switch true 0 1", answer())
        assertEquals("taken@example.com", LilithSDK.getInstance().queryCurrentUser().userInfo.bindEmail)
    }
}

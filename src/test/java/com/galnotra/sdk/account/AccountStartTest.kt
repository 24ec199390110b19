package com.galnotra.sdk.account

import com.galnotra.sdk.LilithSDK
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import java.time.Duration
import android.os.ResultReceiver
import android.view.ViewGroup
import com.galnotra.sdk.base.activity.AccountVerificationActivity
import com.galnotra.sdk.base.activity.CustomScanActivity
import com.galnotra.sdk.base.activity.SDKBrowserActivity
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.tencent.captchasdk.CaptchaDialog
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import com.galnotra.sdk.base.strategy.login.twitter.AuthWebActivity
import com.galnotra.sdk.base.web.WebViewParams
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.special.uiless.UILessBindActivity
import com.galnotra.sdk.special.uiless.UILessSwitchLoginActivity
import com.galnotra.sdk.webkit.LLWebBaseJSBridge
import com.galnotra.sdk.webkit.LLWebView
import org.robolectric.Shadows.shadowOf
import android.content.ClipboardManager
import android.widget.TextView
import com.galnotra.sdk.account.abroad.bean.CheckAccountResult
import com.galnotra.sdk.account.ui.AccountNavigator
import com.galnotra.sdk.base.log.LogReporter
import com.galnotra.sdk.base.log.LogReporterFactory
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.ServiceProvider
import org.json.JSONObject
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType
import com.galnotra.sdk.core.async.CallResult
import org.junit.Assert.assertTrue
import com.galnotra.sdk.account.ui.AutoLoginActivity
import com.galnotra.sdk.base.autologin.AutoLoginUtil
import com.galnotra.sdk.account.ui.BindActivity
import com.galnotra.sdk.account.ui.ChannelLoginActivity
import com.galnotra.sdk.account.ui.ProfileActivity
import com.galnotra.sdk.account.ui.SwitchAccountActivity
import com.galnotra.sdk.account.ui.login.QRCodeLoginActivity
import com.galnotra.sdk.account.ui.verify.PhoneVerifyActivity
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowToast
import sh.lilith.WAIT_MILLIS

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

        var userId: String? = null
        var token: String? = null

        override fun callLoginFinished(success: Boolean, errCode: Int, errMsg: String?, loginType: Int, authType: Int, userId: String?, tokenCP: String?) {
            answers.add("login $success $errCode $loginType")
            this.userId = userId
            token = tokenCP
        }

        override fun callBindFinished(success: Boolean, errCode: Int, errMsg: String?, loginType: Int, authType: Int, userId: String?, tokenCP: String?) {
            answers.add("bind $success $errCode $loginType")
        }

        override fun callSwitchFinished(success: Boolean, errCode: Int, errMsg: String?, loginType: Int, authType: Int, userId: String?, tokenCP: String?) {
            answers.add("switch $success $errCode $loginType")
        }
    }

    /** The game's next answer, the program running on meanwhile (up to WAIT_MILLIS). */
    private fun answer(): String? {
        val end = System.currentTimeMillis() + WAIT_MILLIS
        while (System.currentTimeMillis() < end) {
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

    /** The game started and logged in with the email's code, as loginWithEmailAndCode does. */
    private fun loggedIn(email: String) {
        startGame()
        run.jni("login", null)
        loginByCode(email)
        assertEquals("login true 0 1", answer())
    }

    @Test
    fun loginWithEmailAndCode() {
        startGame()
        run.jni("login", null)
        run.await(LoginActivity::class.java)
        loginByCode("code@example.com")
        assertEquals("login true 0 1", answer())
        run.await(MainActivity::class.java)
    }

    @Test
    fun loginAgainWithTheSavedUser() {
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
    fun resetPasswordThenLogInWithIt() {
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
        val toasts = ShadowToast.shownToastCount()
        run.click("submitPasswordButton")
        run.until("the refusal") { ShadowToast.shownToastCount() > toasts }
        assertEquals("Wrong account or password.", ShadowToast.getTextOfLatestToast())
        assertEquals(null, game.answers.poll())
        run.type("passwordEditText", "Secret123")
        run.click("submitPasswordButton")
        assertEquals("login true 0 1", answer())
    }

    @Test
    fun bindAnotherEmailOnTheBindScreen() {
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
    fun verificationPageHandsTheReVerifyBack() {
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
        // the page's call through window.parkJSBridge
        bridgeOf(page).invoke("reVerifySuccess", "{}")
        run.settle(300)
        assertEquals(Activity.RESULT_OK, result)
    }

    @Test
    fun uiLessSwitchLoginReportsTheStrategysResult() {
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
    fun uiLessBindSwitchesToThePlayerWhoHasTheAccount() {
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

    @Test
    fun autoLoginScreenLogsTheSavedUserIn() {
        loggedIn("auto@example.com")
        run.top()!!.startActivity(Intent(run.top(), AutoLoginActivity::class.java))
        assertEquals("login true 0 7", answer())
        run.await(MainActivity::class.java)
    }

    @Test
    fun playGamesRefusedThenTwitterSignInLeftOnTheLoginScreen() {
        startGame()
        // Play Games signs no one in here: the silent login falls back to the login screen
        run.jni("login", null)
        run.await(LoginActivity::class.java)
        // Twitter's icon, after Google's (whose sign-in needs the Play services that this device lacks)
        (run.find("loginIcons") as ViewGroup).let { it.getChildAt(it.childCount - 1) }.performClick()
        run.await(AuthWebActivity::class.java)
        run.back()
        // the sign-in was cancelled: the player is back on the login screen, the game hears nothing yet
        run.await(LoginActivity::class.java)
        assertEquals(null, game.answers.poll())
    }

    @Test
    fun googleSignInWithoutPlayServicesSignsNoOneIn() {
        startGame()
        // the library's sign-in screen finds no Play services on this device: it ends failed (12500)
        run.jni("loginWithType", "9,-1")
        assertEquals("login false 12500 9", answer())
        run.await(MainActivity::class.java)
    }

    @Test
    fun qrCodeShownHereLogsInTheUserOfTheOtherDevice() {
        loggedIn("qr@example.com")
        val uid = game.userId
        val token = game.token
        run.jni("logout", null)
        run.jni("login", null)
        run.click("startIcon")
        val page = run.await(QRCodeLoginActivity::class.java)
        // the other device approved the code: the page hands over its user and token
        bridgeOf(page).invoke("QRCodeLoginSucc", """{"code":0,"data":{"app_uid":$uid,"device_token":"$token"}}""")
        assertEquals("login true 0 7", answer())
    }

    @Test
    fun channelLoginWithoutAChannelFails() {
        startGame()
        run.top()!!.startActivity(Intent(run.top(), ChannelLoginActivity::class.java))
        assertEquals("login false -6 7", answer())
    }

    @Test
    fun theGameQueriesAndLogsOutTheUser() {
        loggedIn("query@example.com")
        assertEquals(game.userId, run.jni("getUserId", null))
        assertEquals(game.token, run.jni("getToken", null))
        assertEquals("""{"login_type_value":1,"auth_type_value":0}""", run.jni("getLoginType", null))
        assertEquals(true, run.jni("isNewUser", null))
        assertEquals(false, run.jni("curUserIsGuest", null))
        // where the server saw the login come from, the user's id for this app, and the pack
        assertEquals("127.0.0.1 ZZ", "${run.jni("getIp", null)} ${run.jni("getRegion", null)}")
        assertTrue((run.jni("getOpenId", null) as String).matches(Regex("[0-9a-f]{32}")))
        assertEquals("1 com.galvadex.roc.gp", "${run.jni("getChannelId", null)} ${run.jni("getPackageName", null)}")
        run.jni("logout", null)
        assertEquals(null, run.jni("getUserId", null))
        // a logged-out user logs in on the login screen again, not with a saved token
        run.jni("login", null)
        run.await(LoginActivity::class.java)
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
    fun userCentreShowsTheAccountAndItsActions() {
        loggedIn("centre@example.com")
        run.jni("switchOrBind", null)
        val centre = run.await(ProfileActivity::class.java)
        assertEquals("centre@example.com", (run.find("accountTextView") as TextView).text.toString())
        // on a phone's landscape screen, in two columns, under the title bar
        run.dump()
        assertShown("title", "accountTextView", "logoutButton", "inlineSwitchAccountButton", "userAgreementLink")
        // the right column scrolls to its footer: Log out comes in sight
        run.find("rightScroll").scrollTo(0, run.find("rightContent").height)
        run.dump()
        val (column, logout) = listOf("rightScroll", "logoutButton").map { IntArray(2).also(run.find(it)::getLocationInWindow)[1] }
        val scroll = run.find("rightScroll")
        assertTrue("logout at $logout", logout >= column && logout + run.find("logoutButton").height <= column + scroll.height - scroll.paddingBottom)
        run.click("copy")
        val clipboard = centre.getSystemService(ClipboardManager::class.java)
        assertEquals(game.userId, clipboard.primaryClip!!.getItemAt(0).text.toString())
        // the accounts on this device, and back
        run.click("localAccountsRow")
        assertEquals("Email", (run.find("loginTitle") as TextView).text.toString())
        run.dump()
        assertShown("loginTitle", "loginDesc")
        run.back()
        run.find("logoutButton")
        run.click("logoutButton")
        run.click("positiveButton")
        assertEquals(null, LilithSDK.getInstance().queryCurrentUser())
        run.await(MainActivity::class.java)
    }

    @Test
    fun switchToASavedAccountInTheUserCentre() {
        loggedIn("one@example.com")
        run.jni("switchOrBind", null)
        run.click("inlineSwitchAccountButton")
        // one saved account: the login screen, for another account
        loginByCode("two@example.com")
        assertEquals("switch true 0 1", answer())
        run.jni("switchOrBind", null)
        run.click("inlineSwitchAccountButton")
        // two saved accounts: the picker, with the one not logged in
        run.await(SwitchAccountActivity::class.java)
        run.click("positiveButton")
        assertEquals("switch true 0 7", answer())
        assertEquals("one@example.com", LilithSDK.getInstance().queryCurrentUser().userInfo.bindEmail)
    }

    @Test
    fun setAPasswordInTheUserCentre() {
        loggedInWithPassword("setpass@example.com")
        assertEquals(true, LilithSDK.getInstance().queryCurrentUserInfo().isHasPass)
    }

    /** Logged in, then the password Secret123 set in the user centre, with the code sent to the email. */
    private fun loggedInWithPassword(email: String) {
        loggedIn(email)
        run.jni("switchOrBind", null)
        run.click("pwdRow")
        run.await(SetPasswordActivity::class.java)
        run.typeCode("codeEditText", email)
        run.type("passwordEditText", "Secret123")
        run.click("submitButton")
        assertEquals("switch true 0 1", answer())
    }

    @Test
    fun bindAPhone() {
        loggedIn("phone@example.com")
        AccountNavigator.showBindPhone(run.top())
        run.type("phoneEditText", "13800001111")
        run.click("submitButton")
        run.typeCode("digitsInput", "13800001111")
        assertEquals("bind true 0 1", answer())
        // a phone, beside the account's email: as bound, and as the next login lists them
        for (relogin in listOf(false, true)) {
            if (relogin) {
                run.jni("login", null)
                assertEquals("login true 0 7", answer())
            }
            val info = LilithSDK.getInstance().queryCurrentUserInfo()
            assertEquals("13800001111", info.bindPhone)
            assertEquals("phone@example.com", info.bindEmail)
        }
    }

    @Test
    fun bindTwitterInTheUserCentreIsLeftAtItsSignIn() {
        loggedIn("twitter@example.com")
        run.jni("switchOrBind", null)
        // Twitter's row (Google's, first, needs the Play services that this device lacks)
        val rows = run.find("bindingsContainer") as ViewGroup
        val id = { name: String -> run.top().resources.getIdentifier(name, "id", run.top().packageName) }
        var twitter = (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(id("loginTitle")).text == "Twitter" }.findViewById<android.view.View>(id("actionButton"))
        while (!twitter.isClickable) twitter = twitter.parent as android.view.View
        twitter.performClick()
        run.settle(300)
        run.await(AuthWebActivity::class.java)
        run.back()
        run.await(ProfileActivity::class.java)
        assertEquals(null, game.answers.poll())
    }

    @Test
    fun anEmailLoginOfAUserWithAPhoneVerifiesThePhone() {
        loggedIn("twofactor@example.com")
        val uid = game.userId
        AccountNavigator.showBindPhone(run.top())
        run.type("phoneEditText", "13800002222")
        run.click("submitButton")
        run.typeCode("digitsInput", "13800002222")
        assertEquals("bind true 0 1", answer())
        run.jni("logout", null)
        // a minute later, when a new code can be sent to the address
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        run.jni("login", null)
        loginByCode("twofactor@example.com")
        run.await(PhoneVerifyActivity::class.java)
        assertEquals("138****2222", (run.find("phoneNum") as TextView).text.toString())
        run.click("btnVerify")
        run.typeCode("digitsInput", "uid:$uid")
        assertEquals("login true 0 1", answer())
    }

    @Test
    fun checkCancelAndActivateAnAccount() {
        loggedIn("cancel@example.com")
        val account = ServiceManager.getInstance().require(AccountService::class.java)
        var checked: CallResult<CheckAccountResult, Unit>? = null
        account.checkAccount("cancel@example.com") { checked = it }
        assertEquals(CheckAccountResult(true, false), (await { checked } as CallResult.Success).data)
        checked = null
        account.checkAccount("nobody@example.com") { checked = it }
        assertEquals(CheckAccountResult(false, false), (await { checked } as CallResult.Success).data)
        // the account's cancellation, proven by a code sent to it
        var cancelled: CallResult<Unit, Unit>? = null
        account.sendCode("cancel@example.com", SendCodeType.EMAIL, SendCodeScene.GAME_AUTH, null)
        account.cancelAccount("cancel@example.com", await { backend.sentCode("cancel@example.com") }) { cancelled = it }
        assertTrue(await { cancelled }.isSuccess)
        // logging in again offers to activate it, which logs the player in
        run.jni("logout", null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        run.jni("login", null)
        loginByCode("cancel@example.com")
        run.click("positiveButton")
        assertEquals("login true 0 7", answer())
    }

    @Test
    fun linkingPlayGamesInTheUserCentreIsRefusedBySignIn() {
        loggedIn("pgs@example.com")
        run.jni("switchOrBind", null)
        (run.find("pgsBindingsContainer") as ViewGroup).getChildAt(0).performClick()
        run.settle(300)
        run.click("positiveButton")
        run.settle(1000)
        // no Play Games player: nothing is linked, the user centre stays
        run.await(ProfileActivity::class.java)
        assertEquals(null, game.answers.poll())
        assertEquals(false, LilithSDK.getInstance().queryCurrentUserInfo().boundLoginTypes.contains(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN))
    }

    @Test
    fun theLoginIsReportedStepByStep() {
        startGame()
        val sent = mutableListOf<String>()
        val reporter = LogReporterFactory.getInstance()
        ServiceManager.getInstance().put(ServiceProvider(LogReporter::class.java, value = object : LogReporter by reporter {
            override fun uploadLogWithCustomContent(eventName: String?, eventModuleTag: String?, customJsonString: String?, logLevel: Int, isError: Boolean) {
                sent.add("$eventName ${JSONObject(customJsonString!!).optString("action")}")
                reporter.uploadLogWithCustomContent(eventName, eventModuleTag, customJsonString, logLevel, isError)
            }
        }))
        run.jni("login", null)
        loginByCode("funnel@example.com")
        assertEquals("login true 0 1", answer())
        assertEquals(
            setOf("login_funnel call_login", "login_funnel show_login_page", "login_funnel login_request",
                "login_funnel login_result", "login_success ", "login_funnel acc_login", "login_funnel login_callback"),
            sent.filter { it.startsWith("login") }.toSet(),
        )
    }

    @Test
    fun scanLoginOpensTheScannerFromTheUserCentre() {
        loggedIn("scan@example.com")
        run.jni("switchOrBind", null)
        // the scan icon of the title bar
        run.click("close")
        run.await(CustomScanActivity::class.java)
        run.find("zxing_barcode_scanner")
        run.click("zxing_close")
        run.await(ProfileActivity::class.java)
    }

    @Test
    fun guestLoginFromTheEngineThenAgainThroughTheSilentLogin() {
        startGame()
        run.jni("loginWithType", "0,-1")
        assertEquals("login true 0 0", answer())
        val guest = game.userId
        assertEquals(true, run.jni("curUserIsGuest", null))
        // the user centre offers the guest to bind an email, and keeps it from logging out
        run.jni("switchOrBind", null)
        assertEquals("Bind email", (run.find("accountTextView") as TextView).text.toString())
        assertTrue(run.find("bindTag").isShown)
        run.click("logoutButton")
        assertEquals(centreString("lilith_sdk_account_profile_logout_guest_tips"), ShadowToast.getTextOfLatestToast())
        assertEquals(guest, run.jni("getUserId", null))
        // another account, logged out: the game's next login is the guest's again, with no screen
        run.back()
        run.jni("switchLogin", null)
        loginByCode("notguest@example.com")
        assertEquals("switch true 0 1", answer())
        run.jni("logout", null)
        run.jni("login", null)
        assertEquals("login true 0 0", answer())
        assertEquals(guest, game.userId)
    }

    @Test
    fun aGuestsThirdLoginBindsAPhoneFirst() {
        startGame()
        for (i in 1..2) {
            run.jni("loginWithType", "0,-1")
            assertEquals("login true 0 0", answer())
        }
        run.jni("loginWithType", "0,-1")
        run.await(Class.forName("com.galnotra.sdk.account.ui.loginbind.LoginBindActivity").asSubclass(Activity::class.java))
        run.type("phoneEditText", "13800003333")
        run.click("submitButton")
        run.typeCode("digitsInput", "13800003333")
        assertEquals("login true 0 0", answer())
        assertEquals("13800003333", LilithSDK.getInstance().queryCurrentUserInfo().bindPhone)
        assertEquals(false, run.jni("curUserIsGuest", null))
        // bound, the guest logs in as before
        run.jni("loginWithType", "0,-1")
        assertEquals("login true 0 0", answer())
    }

    @Test
    fun theEngineBindsATypeAsTheUserCentreDoes() {
        startGame()
        // a third party: its sign-in, which the player leaves, asked for in the engine's next call after the guest
        // login's, whose screen may still be up
        sh.lilith.jni("loginWithType", 0, -1)
        run.jni("bindWithType", "11,-1")
        assertEquals("login true 0 0", answer())
        run.await(AuthWebActivity::class.java)
        run.back()
        run.await(MainActivity::class.java)
        // the sign-in's result went to the game's activity, which asked for it: the bind's loading closed
        run.until("end of the bind's loading") { ShadowDialog.getShownDialogs().none { it.isShowing } }
        // the account's own (email here): its bind screen
        run.jni("bindWithType", "1,0")
        run.await(BindActivity::class.java)
        run.type("emailEditText", "bound@example.com")
        run.click("submitButton")
        run.typeCode("digitsInput", "bound@example.com")
        assertEquals("bind true 0 1", answer())
        assertEquals(false, run.jni("curUserIsGuest", null))
        // the guest's first bind keeps it among the saved accounts, under the bound email
        assertEquals("bound@example.com", AutoLoginUtil.getAutoLoginUser(game.userId!!.toLong())?.name)
    }

    @Test
    fun theEngineSwitchesToAnyOfTheSavedAccounts() {
        loggedIn("switch1@example.com")
        val first = game.userId
        // one saved account: the login screen, for another one
        run.jni("switchLogin", null)
        loginByCode("switch2@example.com")
        assertEquals("switch true 0 1", answer())
        run.jni("switchLogin", null)
        run.await(SwitchAccountActivity::class.java)
        run.click("negativeButton")
        loginByCode("switch3@example.com")
        assertEquals("switch true 0 1", answer())
        // the picker: its dropdown lists the two others, the last logged in first
        run.jni("switchLogin", null)
        run.await(SwitchAccountActivity::class.java)
        run.click("rl_select_auto_users")
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        val list = popup.contentView.findViewById<RecyclerView>(com.galnotra.sdk.biz.account_ui.R.id.rv_selected_auto_users)
        assertEquals(2, list.childCount)
        val item = list.getChildAt(1)
        assertEquals("Account ID $first", item.findViewById<TextView>(com.galnotra.sdk.biz.account_ui.R.id.loginDesc).text.toString())
        item.performClick()
        run.click("positiveButton")
        assertEquals("switch true 0 7", answer())
        assertEquals(first, game.userId)
    }

    @Test
    fun repeatedWrongPasswordsAskForACaptcha() {
        loggedInWithPassword("captcha@example.com")
        run.jni("logout", null)
        run.jni("login", null)
        run.type("emailEditText", "captcha@example.com")
        run.click("switchToPasswordButton")
        for (i in 1..3) {
            run.type("passwordEditText", "Wrong1234")
            val toasts = ShadowToast.shownToastCount()
            run.click("submitPasswordButton")
            run.until("the refusal") { ShadowToast.shownToastCount() > toasts }
            assertEquals("Wrong account or password.", ShadowToast.getTextOfLatestToast())
        }
        // the next try asks for a captcha first; once it is solved, the login goes on
        run.type("passwordEditText", "Secret123")
        run.click("submitPasswordButton")
        val captcha = await { ShadowDialog.getLatestDialog() as? CaptchaDialog }
        captcha.deliverResult(JSONObject("""{"ret":0,"ticket":"ticket-1","randstr":"rand-1"}"""))
        assertEquals("login true 0 1", answer())
    }

    @Test
    fun termsPrivacyAndPermissionsFromTheUserCentre() {
        loggedIn("links@example.com")
        run.jni("switchOrBind", null)
        for ((row, page) in listOf("userAgreementLink" to "term", "privacyPolicyLink" to "privacy")) {
            run.click(row)
            val browser = run.await(SDKBrowserActivity::class.java)
            val web = (browser.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(1) as WebView
            assertEquals("${backend.baseUrl()}/eula/1001/$page", shadowOf(web).lastLoadedUrl)
            run.back()
            run.await(ProfileActivity::class.java)
        }
        // the app's page of the system settings (the device's, outside the SDK)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).checkActivities(false)
        run.find("permissionsRow").performClick()
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)
    }

    /** Each view of the id names is shown with a size, inside parents that have one, as the player sees it. */
    private fun assertShown(vararg idNames: String) {
        for (idName in idNames) {
            var v: View? = run.find(idName)
            assertTrue(idName, v!!.isShown)
            while (v != null) {
                assertTrue("$idName in ${v.javaClass.simpleName} ${v.width}x${v.height}", v.width > 0 && v.height > 0)
                v = v.parent as? View
            }
        }
    }

    private fun centreString(name: String): String {
        val app = RuntimeEnvironment.getApplication()
        return app.getString(app.resources.getIdentifier(name, "string", app.packageName))
    }

    private fun <T> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + WAIT_MILLIS
        while (System.currentTimeMillis() < end) {
            value()?.let { return it }
            run.settle(200)
        }
        throw AssertionError("no answer")
    }

    private fun bridgeOf(page: Activity): LLWebBaseJSBridge {
        val webView = page.findViewById<ViewGroup>(com.galnotra.sdk.base.ui.R.id.container_webview).getChildAt(0) as LLWebView
        return shadowOf(webView).getJavascriptInterface(LLWebBaseJSBridge.BRIDGE_NAME) as LLWebBaseJSBridge
    }
}

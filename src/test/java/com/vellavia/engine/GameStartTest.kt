/*
 * Drives the game's startup under Robolectric against a backend stub and a parkway stub, then
 * checks what reaches Lua through ShadowLuaMessages. One backend stub is started per class, before
 * any MyApplication exists. Each test gets a cleared message queue and a fresh parkway stub that
 * serves config naming that backend. Tests build MainActivity through start(), which keeps the
 * controller for @After to tear down, or drive a full launch with GameRun and finish it
 * themselves. Tests that change UserManager's current user or the white list set them back before
 * ending.
 */
package com.vellavia.engine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.ui.LilithVipV2Activity
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.vip.LilithVip
import com.galnotra.sdk.base.vip.VipRedPointCallback
import com.galnotra.sdk.base.web.WebViewParams
import com.galnotra.sdk.common.constant.HttpsConstants
import android.os.Bundle
import org.json.JSONObject
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.js.LLHJSCommunicationManager
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.pupauth.PupAuthManager
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.parkway.useParkwayEndpoint
import com.galnotra.stubs.backend.ParkwayStubServer
import com.galnotra.stubs.backend.BackendStubServer
import com.vellavia.sdk.SDKInitResultOperation
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import com.galnotra.sdk.base.jni.JniBridge
import org.robolectric.shadows.ShadowAlertDialog
import android.Manifest
import android.app.ActivityManager
import android.content.ComponentName
import android.content.pm.PackageManager
import com.tencent.bugly.crashreport.CrashReport

/**
 * The game's start: Robolectric creates MyApplication, then MainActivity as the launcher does, with the SDK's
 * parkway config and backend stand-ins (Conscrypt off, as in RunApp: the stand-ins' TLS is the JDK's). Messages to Lua are caught by ShadowLuaMessages.
 * (Runs in its own JVM: see the surefire executions in pom.xml.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class, shadows = [ShadowLuaMessages::class, ShadowPageSize::class])
@ConscryptMode(ConscryptMode.Mode.OFF)
class GameStartTest {
    private lateinit var parkway: ParkwayStubServer
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun serveTheConfig() {
        // Drops Lua messages left by the previous test, so next() sees only this test's messages.
        ShadowLuaMessages.clear()
        parkway = ParkwayStubServer.start(0, backend, "prod", "prod")
        // Set before any activity is built in the test, so the SDK's config request goes to this
        // stub.
        useParkwayEndpoint(parkway.url())
    }

    @After
    fun stop() {
        // Takes the activity down in lifecycle order: pause, stop, destroy. Nothing runs when no
        // controller was kept.
        controller?.pause()?.stop()?.destroy()
        parkway.stop()
    }

    companion object {
        /**
         * Shared by every test in the class; its baseUrl() is what the VIP test expects as the
         * SDK's vipApi.
         */
        private lateinit var backend: BackendStubServer

        /** Before MyApplication starts the SDK, which makes its HTTPS clients then: they trust the stand-in. */
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            // Started before the first test, so before Robolectric creates MyApplication for it.
            backend = BackendStubServer.start()
            BackendStubServer.trustInThisJvm()
        }

        /**
         * Stopped only after all tests, since every parkway stub hands its address out.
         */
        @JvmStatic
        @AfterClass
        fun stopBackend() = backend.stop()
    }

    private fun start(intent: Intent = Intent(Intent.ACTION_MAIN)): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        return controller!!.get()
    }

    @Test
    fun startInitialisesTheSdkThroughTheAgreement() {
        val app = RuntimeEnvironment.getApplication()
        // MyApplication records the instance Robolectric created, not some other Application.
        assertSame(app, MyApplication.instance)

        val run = GameRun()
        // launch() makes the engine's startup calls on a JniBridge, as the native engine would.
        run.launch(JniBridge())
        // the SDK's init asks for its user agreement before it answers the game
        run.until("the agreement") { run.top()!!.javaClass.name != MainActivity::class.java.name }
        // until() only waited for a non-MainActivity top; this pins it to the SDK's agreement
        // screen.
        assertEquals("com.galnotra.sdk.compliance.ui.UserAgreementActivity", run.top()!!.javaClass.name)
        // Accepting brings MainActivity back to the top, and the game then sends GoogleAdid and
        // records the agreement.
        run.click("positiveButton")
        val game = run.top() as MainActivity
        assertNotNull(ShadowLuaMessages.next("GoogleAdid"))
        assertTrue(game.hasAgreePrivacy)

        // JS communication: a web page's notification reaches the game on the engine thread
        LLHJSCommunicationManager.registerCallback!!.onNotify("""{"k":1}""")
        // The !! fails the test if no OnJSNotify message was queued.
        val notify = ShadowLuaMessages.next("OnJSNotify")!!
        assertEquals("""{"k":1}""", notify.getString("notify"))
        assertEquals("UnityMain", notify.getString("thread"))

        // the engine's helpers are set up
        assertSame(game, AndroidUtils.gameActivity)
        // Both sides go through File(...).path, so a trailing separator on either side does not
        // matter.
        assertEquals(File(app.getExternalFilesDir(null), "").path, File(AndroidUtils.GetDocPath()).path)
        // Compared with the configuration's own keyboard value, so the check holds whatever
        // keyboard Robolectric reports.
        assertEquals(game.resources.configuration.keyboard == 2, ConfigureHandler.HasExternalKeyboard())
        assertNotNull(MyInputMapProvider.instance.onProvideInputMap())
        // No soft keyboard has been shown, so the height is 0.
        assertEquals(0f, KeyboardHeightPlugin.getKeyboardHeight())
        run.finishAll()
    }

    @Test
    fun initIsRetriedOnlyOnError30990002() {
        val game = start()
        // The field is private; reflection reaches it so failures can be fed in without a server
        // error.
        val field = MainActivity::class.java.getDeclaredField("sdkInitResultOperation").apply { isAccessible = true }
        val operation = field.get(game) as SDKInitResultOperation

        // Any other code leaves isInitingSDK false, so no retry is pending.
        operation.fail("30990005")
        assertFalse(game.isInitingSDK)

        // For 30990002 the flag stays true until the retry runs.
        operation.fail("30990002")
        assertTrue(game.isInitingSDK)
        // Idling the main looper for 1350 ms lets the delayed retry posted there fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1350))
        // the retry ran: it clears the flag and starts the SDK's init again
        assertFalse(game.isInitingSDK)
    }

    @Test
    fun privacyAgreementIsShownAndRecorded() {
        val game = start()
        // Deleting the saved answer and clearing skipAgreePrivacy make CheckHasAgreePrivacy false,
        // which is the precondition for showing the screen.
        MainActivity.deleteSaveInfo()
        game.skipAgreePrivacy = false
        assertFalse(game.CheckHasAgreePrivacy())
        shadowOf(game).clearNextStartedActivities() // the SDK's own agreement screen, started by its init

        game.startShowPrivacyShow()
        // The request is captured, not launched; its intent builds the screen below, and the same
        // intent carries the result back.
        val request = shadowOf(game).nextStartedActivityForResult
        assertEquals(3864, request.requestCode)
        val screen = Robolectric.buildActivity(ProtocolV3Activity::class.java, request.intent).setup().get()
        // The positive button, then an idle looper, let the screen finish with RESULT_OK.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Activities built separately do not pass results to each other, so the result is handed
        // to the game by hand.
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, null)

        // Agreeing writes exactly "agree" at the save path and sends AgreePrivacy to Lua.
        assertEquals("agree", File(MainActivity.getSavePrivacyPath()).readText())
        assertTrue(game.CheckHasAgreePrivacy())
        assertNotNull(ShadowLuaMessages.next("AgreePrivacy"))

        // an agreement kept where older versions wrote it counts too, and is cleared with the new one
        File(MainActivity.getSavePrivacyOldPath()).apply { parentFile!!.mkdirs() }.writeText("agree")
        // deleteSaveInfo answers true here and removes the old-path file as well.
        assertTrue(MainActivity.deleteSaveInfo())
        assertFalse(File(MainActivity.getSavePrivacyOldPath()).exists())
        // getSaveInfo reads false while neither file exists, and true once only the old file holds
        // "agree": either location counts.
        assertFalse(MainActivity.getSaveInfo())
        File(MainActivity.getSavePrivacyOldPath()).writeText("agree")
        assertTrue(MainActivity.getSaveInfo())
    }

    @Test
    fun saveFileIsWrittenInTheSaveFolder() {
        // Only forces the Application to exist; the save helpers are static.
        RuntimeEnvironment.getApplication()
        // In a fresh run the first setSaveInfo answers false and the second true; sv.txt then
        // holds the second text.
        assertFalse(MyApplication.setSaveInfo("level=3"))
        assertTrue(MyApplication.setSaveInfo("level=4"))
        assertEquals("level=4", File(AndroidUtils.getSaveOtherPath(), "sv.txt").readText())
    }

    @Test
    fun launchAndDeferredLinksReachTheGame() {
        val game = start(Intent(Intent.ACTION_VIEW, Uri.parse("vellavia://open?room=7")))
        // The VIEW intent's data URI reaches Lua as OpenByUrl once setup() has run.
        assertEquals("vellavia://open?room=7", ShadowLuaMessages.next("OpenByUrl")!!.getString("url"))
        // Written after the start, so the game must notice a later change of this preference.
        game.getSharedPreferences("google.analytics.deferred.deeplink.prefs", Context.MODE_PRIVATE).edit()
            .putString("deeplink", "vellavia://gift/5").commit()
        // Idling delivers that change as OnLaunchDeferredLinkUrlUpdated.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("vellavia://gift/5", ShadowLuaMessages.next("OnLaunchDeferredLinkUrlUpdated")!!.getString("url"))
    }

    @Test
    fun pupAuthScreenWaitsForALoggedInUser() {
        SDKConfig.configParams.scanLoginUrl = "https://pup.example.com/scan"
        // A deep link with event=pupLogin and a webview_url, with scanLoginUrl set, marks
        // bPupAuth.
        PupAuthManager.putDeepLinkData(Uri.parse("vellavia://x?event=pupLogin&webview_url=" + Uri.encode("https://pup.example.com/auth?c=1")))
        assertTrue(MyApplication.bPupAuth)

        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        this.controller = controller
        // With no user logged in, starting the game leaves the pending auth in place.
        assertTrue(MyApplication.bPupAuth)

        UserManager.getInstance().currentUser = User(42L, "token", LoginType.TYPE_GOOGLE_LOGIN)
        // A resume with a current user takes up the pending auth and clears the flag.
        controller.pause().resume()
        assertFalse(MyApplication.bPupAuth)
        // Cleared so later tests in this JVM start logged out.
        UserManager.getInstance().currentUser = null
    }

    @Test
    fun gameRelaunchesItselfWhenAnActivityOffItsWhiteListIsOnTop() {
        val game = start()
        // Fakes the task list the ActivityManager reports, so the game's check on start sees the
        // named class on top.
        fun topIs(name: String) = shadowOf(game.getSystemService(ActivityManager::class.java)).setTasks(
            listOf(ActivityManager.RunningTaskInfo().apply { topActivity = ComponentName("x.y", name) }))
        shadowOf(game).clearNextStartedActivities()
        // what the game starts, less the SDK's agreement page, which its init opens when the config comes
        fun next() = generateSequence { shadowOf(game).nextStartedActivity }
            .firstOrNull { it.action != "com.galnotra.sdk.action.user_agreement" }

        // A white-listed class on top: a restart starts nothing.
        topIs("com.facebook.FacebookActivity")
        controller!!.stop().start()
        assertEquals(null, next())

        topIs("com.other.AdActivity")
        controller!!.stop().start()
        // Any other top class makes the game start MainActivity again, with CLEAR_TOP | SINGLE_TOP
        // bringing the existing instance forward.
        val relaunch = next()!!
        assertEquals(MainActivity::class.java.name, relaunch.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, relaunch.flags)

        // White-list entries match by prefix here: "com.other." covers com.other.AdActivity.
        game.AddWhiteActivity("com.other.")
        controller!!.stop().start()
        assertEquals(null, next())
        // Removed so the white list is as before for later tests.
        game.RemoveWhiteActivity("com.other.")
    }

    @Test
    fun permissionResultsReachLua() {
        val game = start()
        // The permission is not granted yet, so the call answers false and makes a request.
        assertFalse(PermissionUtil.RequestPermission(Manifest.permission.CAMERA))
        val request = shadowOf(game).lastRequestedPermission
        // A grant reaches Lua with the permission name as type and "1" as result; a denial reaches
        // it with "0".
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val granted = ShadowLuaMessages.next("Permission_onRequestPermissionResult")!!
        assertEquals(Manifest.permission.CAMERA, granted.getString("type"))
        assertEquals("1", granted.getString("result"))
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("0", ShadowLuaMessages.next("Permission_onRequestPermissionResult")!!.getString("result"))
    }

    /** The crash-test hooks (CrashUtils.CheckAndMakeCrash) are left out: each path ends the process. */
    @Test
    fun buglyStartsOnSmallPagesOrWhenFlagged() {
        val game = start()
        // Bugly may start on 4096-byte pages but not on 16384-byte ones, unless Bugly_16KB_Flag is
        // "1".
        ShadowPageSize.pageSize = 4096
        assertTrue(game.CanInitBugly())
        ShadowPageSize.pageSize = 16384
        assertFalse(game.CanInitBugly())
        game.getSharedPreferences("SharedPrefs", 0).edit().putString("Bugly_16KB_Flag", "1").commit()
        assertTrue(game.CanInitBugly())
        ShadowPageSize.pageSize = 0

        // InitBugly takes its app ID from the BuglyAppID preference.
        game.getSharedPreferences("SharedPrefs", 0).edit().putString("BuglyAppID", "bugly-42").commit()
        game.InitBugly()
        assertEquals("bugly-42", CrashReport.getAppID())
    }

    /** A login starts the polling of the VIP red point (this backend has no gift bags); VIP mode; the VIP page. */
    @Test
    fun vipRedPointIsPolledForALoggedInLilithUserAndTheVipPageOpens() {
        val run = GameRun()
        run.launch(JniBridge())
        run.click("positiveButton")
        // After the agreement, the served config has pointed vipApi at the backend stub.
        assertEquals(backend.baseUrl(), SDKConfig.configParams.vipApi)
        // A one-slot array lets the anonymous listener hand the answer back.
        val login = arrayOfNulls<String>(1)
        // Logs in through the SDK's own HTTPS engine; the answer's app_uid and app_token become
        // the current user.
        HttpsEngine.getInstance().postHttpsRequestAsync(HttpsConstants.CMD_FILE_MAP[1],
            hashMapOf("type" to "0", "player_id" to "vip-player"), null, object : HttpsEngine.HttpRequestListener {
                override fun onSuccess(code: Int, msg: String?, extra: Bundle?) { login[0] = msg }
                override fun onFail(code: Int, e: Exception?, extra: Bundle?) {}
            })
        run.until("the login") { login[0] != null }
        val answer = JSONObject(login[0]!!)
        val user = User(answer.getLong("app_uid"), answer.getString("app_token"), LoginType.TYPE_GOOGLE_LOGIN)
        user.userInfo.lilithId = "L-77"
        UserManager.getInstance().currentUser = user
        val counts = mutableListOf<Int>()
        val callback = object : VipRedPointCallback { override fun onSuccess(count: Int) { counts += count } }
        LilithVip.registerVipRedPointCallback(callback)
        try {
            // Tells the SDK's observers that a login succeeded, which starts the red-point
            // polling.
            Observables.getInternal().notifyCmd(1, true, 0, hashMapOf<String, String>(), answer)
            run.until("the red point") { counts.isNotEmpty() }
            // The backend stub has no gift bags, so exactly one callback reports 0.
            assertEquals(listOf(0), counts)
            assertEquals(0, UserManager.getInstance().vipInfo.unReceiveGiftBag)
            // openVipMode with "0" turns the client's VIP flag off.
            run.jni("openVipMode", "0")
            assertFalse(UserManager.getInstance().vipInfo.isClientEnableVip)

            // showVip answers 0, and after settling LilithVipV2Activity is on top.
            assertEquals(0, LilithVip.showVip(run.top()!!))
            run.settle(500)
            assertEquals(LilithVipV2Activity::class.java.name, run.top()!!.javaClass.name)
            val url = (run.top()!!.intent.getSerializableExtra("extra_params") as WebViewParams).url
            // The page URL must start with the backend's /vip and carry the user's app_uid and the
            // lilithId as vip_id.
            assertTrue(url, url.startsWith(backend.baseUrl() + "/vip?") && url.contains("app_uid=${user.appUid}&") && url.contains("vip_id=L-77"))
        } finally {
            // In finally, so a failed assertion still unregisters the callback, logs out and
            // finishes the activities.
            LilithVip.unRegisterVipRedPointCallback(callback)
            UserManager.getInstance().currentUser = null
            run.finishAll()
        }
    }
}

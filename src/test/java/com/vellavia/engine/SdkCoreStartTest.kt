package com.vellavia.engine

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.galnotra.sdk.CommonResultCallback
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.base.jni.JniBridge
import com.galnotra.sdk.base.strategy.login.twitter.AuthWebActivity
import com.galnotra.sdk.common.log.LLHDebug
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.parkway.useParkwayEndpoint
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.util.zip.ZipInputStream
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import sh.lilith.lilithforum.LilithForum
import sh.lilith.lilithforum.activities.LilithForumMainActivity

/**
 * The SDK core as the game meets it: MyApplication and MainActivity with the engine's calls (GameRun), the
 * SDK's stand-ins on free ports. (Runs in a JVM of its own, as GameStartTest.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class SdkCoreStartTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startStandIns() = GameRun.startStandInsOnFreePorts()

        @JvmStatic
        @AfterClass
        fun stopStandIns() = GameRun.stopStandIns()
    }

    private val backend get() = GameRun.backend
    private val parkway get() = GameRun.parkway

    private val answers = mutableListOf<String>()

    /** The native side of the game: what reaches it through libllhsdk. */
    private val game = object : JniBridge() {
        override fun callLoginFinished(success: Boolean, errCode: Int, errMsg: String?, loginType: Int, authType: Int,
                                       userId: String?, tokenCP: String?) {
            answers += "login $success $loginType"
        }
    }

    @Test
    fun theGamesCallsAndTheSdksLogsReachTheirEnds() {
        useParkwayEndpoint(parkway.url())
        val run = GameRun()
        run.launch(game)

        // Six taps on the agreement's title show the SDK's info; the offline log goes to the share sheet
        repeat(6) { run.click("title") }
        val info = (run.find("message") as TextView).text
        assertTrue(info.toString(), info.contains("install_id:" + AppUtils.getInstallId()) && info.contains("sdk_version:1.0.0"))
        val diagnostic = ShadowDialog.getLatestDialog()
        val export = ArrayList<View>().also {
            diagnostic.window!!.decorView.findViewsWithText(it, "Export log", View.FIND_VIEWS_WITH_TEXT)
        }.single()
        export.performClick()
        val share = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            .getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().endsWith("xlog_export.zip"))
        diagnostic.dismiss()

        run.click("positiveButton")
        run.jni("start", "")

        // As the README's start line: the reported role logs in to the forum (its env from the host
        // the code names), and the game's show, one step later, opens the forum page; the game's hide closes it
        run.jni("reportRoleInfo", "1,role-7,Hero,10,0,3,3,S3,0,null,0,0")
        // (the page's address is the forum server's that the env names, once it came)
        val forum = RuntimeEnvironment.getApplication().getSharedPreferences(LilithForumMainActivity::class.java.name, 0)
        run.until("forum env") { forum.getString("lilith_forum_sp_param_server_url", null) != null }
        run.call(LilithForum::class.java, "show", "null,null,LANDSCAPE")
        assertEquals(LilithForumMainActivity::class.java, run.top()!!.javaClass)
        run.call(LilithForum::class.java, "hide", "")
        assertEquals(MainActivity::class.java, run.top()!!.javaClass)

        // The push token that Firebase hands the app is the one the game reads back
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onNewToken("push-token-1")
        assertEquals("push-token-1", run.jni("getFireBaseToken", ""))
        // The Firebase id, Analytics' from its measurement service (the host binds it as a device does), which
        // the facade then keeps
        val ids = mutableListOf<String?>()
        LilithSDK.getInstance().initFirebaseId(run.top(), object : CommonResultCallback {
            override fun onSuccess(result: String?) { ids += result }
            override fun onFail(errCode: Int, errMsg: String?) { ids += "fail $errCode $errMsg" }
        })
        run.until("Firebase id") { ids.isNotEmpty() }
        assertTrue(ids.toString(), ids.single()!!.matches(Regex("[0-9a-f]{32}")))
        LilithSDK.getInstance().getFireBaseID { success, _, data -> ids += "$success ${data?.getString("firebase_id")}" }
        run.settle(100)
        assertEquals("true " + ids[0], ids[1])

        // A login of a given type answers the game (the player leaves Twitter's sign-in page); identify doesn't throw
        run.jni("loginWithType", "11,-1")
        run.await(AuthWebActivity::class.java)
        run.back()
        run.until("login answer") { answers.isNotEmpty() }
        assertEquals(listOf("login false 11"), answers)
        run.jni("identify", "")

        // The game's ad event reaches the TikTok channel that the config names
        val out = ByteArrayOutputStream()
        val console = System.out
        System.setOut(PrintStream(out, true))
        try {
            run.jni("report", "tutorial_done,key,step|3")
            run.until("TikTok event") { out.toString().contains("[tiktok] tt-1001 tutorial_done") }
        } finally {
            System.setOut(console)
        }
        assertTrue(out.toString(), out.toString().contains("[tiktok] tt-1001 tutorial_done"))
        // ...and the served AppsFlyer, started with the app's dev key (its servers are not reached here)
        run.until("AppsFlyer event") {
            ShadowLog.getLogs().any { it.tag.startsWith("AppsFlyer") && it.msg.contains("sendTrackingWithEvent: tutorial_done") }
        }

        // With its SLS token the SDK's logs and the game's event reach the log service
        run.jni("reportJsonToLilithImmediate", "level_up,{\"level\":3}")
        run.until("SLS logs") { backend.slsLogs("sdk_log") > 0 && backend.slsLogs("client-2001") > 0 }

        // With the developer's SLS pretest switch on, the game's client log is checked first, and passes (no toast)
        LLHDebug.slsPretest = true
        AndroidUtils.EventLog("level_up", "3", "", "")
        run.until("pretest") {
            // its answer, after which a failed check would show its toast
            backend.hits("/log_plat/") > 0 && ShadowLog.getLogs().any { it.tag == "SlsPretest" && it.msg.contains("Validation Result") }
        }
        LLHDebug.slsPretest = false
        run.settle(1000)
        assertTrue(ShadowToast.getTextOfLatestToast()?.contains("level_up") != true)

        // The agreement's client-log request is answered with the zipped offline log
        val prefix = "client_log/" + AppUtils.getInstallId() + "/client_log_collect_"
        run.until("client logs") { backend.clientLogs().keys.any { it.startsWith(prefix) } }
        val zip = ZipInputStream(backend.clientLogs().entries.first { it.key.startsWith(prefix) }.value.inputStream())
        assertTrue(zip.nextEntry!!.name.startsWith("park_"))
        run.finishAll()
    }
}

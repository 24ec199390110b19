package sh.lilith.lilithforum

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.util.Base64
import android.graphics.Insets
import android.view.DisplayCutout
import android.view.WindowInsets
import android.webkit.WebView
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.jni.JniBridge
import com.galnotra.sdk.common.util.EncryptUtils
import com.galnotra.stubs.backend.BackendStubServer
import java.io.File
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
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
import sh.lilith.lilithforum.activities.LilithForumMainActivity
import sh.lilith.lilithforum.common.LilithForumInternal
import sh.lilith.lilithforum.common.web.CommonUtil
import sh.lilith.lilithforum.common.web.ForumBridge
import sh.lilith.lilithforum.common.web.LilithForumCallbackHelper
import sh.lilith.lilithforum.utils.NotchUtils
import sh.lilith.lilithforum.utils.PermissionCheck
import sh.lilith.reportRole
import sh.lilith.startSdkWithStandIns
import sh.lilith.waitFor

/**
 * The forum module from the game's calls (JniBridge.reportRoleInfo, the LilithForum facade): the
 * forum's config host is the backend stand-in's (BackendStubServer.serveNamedHosts), whose env names
 * a forum server on the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LilithForumTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new test instance for each test, so each test gets its own backend.
     */
    private val backend = BackendStubServer.start()
    /**
     * Callbacks can arrive after the call that caused them, so tests poll this queue with a
     * timeout.
     */
    private val events = LinkedBlockingQueue<String>()
    private lateinit var game: Activity

    @Before
    fun start() {
        startSdkWithStandIns(app, backend)
        SDKConfig.getConfigParams().forumEnvId = "forum-7"
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Installs a JniBridge subclass that overrides nothing as the instance.
        JniBridge.setInstance(object : JniBridge() {})
        JniBridge.onActivityCreated(game)
        LilithForum.init(game)
        // A callback with code 1 and an empty message is stored as "1 ".
        LilithForum.setCallback { code, msg -> events.add("$code $msg") }
    }

    @After
    fun stop() {
        // LilithForumInternal is reached through getInstance and outlives this test, so its timer
        // is stopped before the backend goes away.
        LilithForumInternal.getInstance().stopRedPointTimer()
        backend.stop()
    }

    /** The role logs in (its red point state, "1 " or "2 ", once the forum's env is loaded), then the game shows the forum. */
    private fun openForum(redPoint: String): LilithForumMainActivity {
        reportRole("42")
        // poll returns null if no callback arrives within WAIT_MILLIS, which fails the comparison.
        assertEquals(redPoint, events.poll(WAIT_MILLIS, TimeUnit.MILLISECONDS))
        LilithForum.show(OrientationMode.LANDSCAPE)
        // Robolectric records started activities but does not launch them, so the intent the game
        // started is replayed to build the forum activity.
        return Robolectric.buildActivity(LilithForumMainActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
    }

    /**
     * The forum's WebView is the first child of the content view.
     */
    private fun LilithForumMainActivity.web() = findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as WebView

    /** The page function the bridge last called, and its message. */
    private fun LilithForumMainActivity.answer(func: String): JSONObject {
        waitFor { shadowOf(web()).lastLoadedUrl.startsWith("javascript:$func(") }
        // Keeps the text after the first "(" and before the last ");void". For example,
        // "javascript:f({\"success\":true});void…" gives {"success":true}.
        return JSONObject(shadowOf(web()).lastLoadedUrl.substringAfter("(").substringBeforeLast(");void"))
    }

    @Test
    fun reportedRoleLogsInAndTheForumOpensSignedForThePlayerAndHides() {
        // With a notification queued for role 42 the first red-point callback is "1 ". Without
        // one, as in the other tests, it is "2 ".
        backend.forumNotify(42)
        val forum = openForum("1 ")
        // Opening the page dismisses the red point, so "2 " follows.
        assertEquals("2 ", events.poll(WAIT_MILLIS, TimeUnit.MILLISECONDS))
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == app.packageName + ".lilithforum.login" })

        val url = Uri.parse(shadowOf(forum.web()).lastLoadedUrl)
        assertEquals(backend.baseUrl() + "/forum/forum-7", url.buildUpon().clearQuery().build().toString())
        assertEquals("42", url.getQueryParameter("role_id"))
        // The signed string lists access_type, game_server, role_id and timestamp in alphabetical
        // order. For role 42 it starts
        // "access_type=game&game_server=forum-7&role_id=42&timestamp=".
        val signed = "access_type=game&game_server=forum-7&role_id=42&timestamp=" + url.getQueryParameter("timestamp")
        assertEquals(EncryptUtils.encryptMD5(signed + "YOUR_SIGNATURE_SECRET"), url.getQueryParameter("signature"))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, forum.requestedOrientation)
        LilithForum.hide()
        assertTrue(forum.isFinishing)

        // the game's extra info reaches the page encoded
        LilithForum.show(null, " {\"from\":\"bag\"} ", null)
        val page = Uri.parse((shadowOf(game).nextStartedActivity.getSerializableExtra("extra_params") as com.galnotra.sdk.base.web.WebViewParams).url)
        assertEquals("{\"from\":\"bag\"}", String(Base64.decode(page.getQueryParameter("data_warpper"), Base64.URL_SAFE)))
    }

    @Test
    fun pageBridgeCallsAnswerThePageAndReachTheGame() {
        val forum = openForum("2 ")
        // Clears earlier callbacks so each poll sees only the callback of the bridge call before
        // it. Untimed polls expect that callback to be there already.
        events.clear()
        val bridge = shadowOf(forum.web()).getJavascriptInterface(ForumBridge.getJavaScriptName()) as ForumBridge
        bridge.sendGameMsg("""{"msg":{"gift":7}}""")
        // Code 3 carries the inner msg object as text. Code 4 signals the bind-account request.
        assertEquals("3 {\"gift\":7}", events.poll())
        assertEquals(true, forum.answer("sendGameMsg").getBoolean("success"))
        bridge.showBindAccount("{}")
        assertEquals("4 ", events.poll())
        bridge.getDeviceInfo("""{"func":"device"}""")
        // The "func" field names the page function that gets the answer.
        assertTrue(forum.answer("device").getJSONObject("data").has("device_model"))
        bridge.switchOrientation("{}")
        // The forum was opened in landscape, so switching leaves it in portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, forum.requestedOrientation)

        // pick an image, then upload it to the forum server the page names
        val image = File(app.filesDir, "post.png").apply { writeBytes(byteArrayOf(9, 8, 7)) }
        bridge.selectImage("""{"func":"picked"}""")
        val chooser = shadowOf(forum).nextStartedActivityForResult
        // Simulates the image chooser returning the three-byte file's URI.
        shadowOf(forum).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        val picked = forum.answer("picked").getJSONObject("data")
        assertEquals(3, picked.getLong("size"))
        val host = backend.baseUrl() + "/forum/forum-7/api/v1/public/images"
        bridge.uploadImage(JSONObject().put("func", "uploaded").put("host", host).put("uri", picked.getString("uri")).toString())
        assertEquals(true, forum.answer("uploaded").getBoolean("success"))
        // The object is stored under the MD5 of the bytes read as ISO_8859_1, one char per byte.
        assertArrayEquals(image.readBytes(), backend.storedObject(EncryptUtils.encryptMD5(String(image.readBytes(), Charsets.ISO_8859_1))))
        // the same image can't be uploaded twice: the page gets a failure
        bridge.uploadImage(JSONObject().put("func", "again").put("host", host).put("uri", picked.getString("uri")).toString())
        assertEquals(false, forum.answer("again").getBoolean("success"))

        bridge.saveImage("""{"func":"saved","url":"${backend.baseUrl()}/oss/none.png"}""")
        assertEquals(true, forum.answer("saved").getBoolean("success"))

        // share a post: the share sheet's pick answers the page
        bridge.sharePost("""{"func":"shared","url":"https://forum.example/p/1"}""")
        val sheet = shadowOf(forum).nextStartedActivity
        assertEquals("https://forum.example/p/1", sheet.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        // (the system fires the chooser's callback, this same pending broadcast, once an app is picked)
        CommonUtil.getPendingIntent(forum).send()
        assertEquals(true, forum.answer("shared").getBoolean("success"))

        // back: the page's router can't go back, so the forum closes
        forum.onBackPressed()
        // Back first loads backUrl to ask the page's router. getGoBackResult(false) tells the
        // activity the router cannot go back, and the activity then finishes.
        assertEquals(LilithForumCallbackHelper.backUrl, shadowOf(forum.web()).lastLoadedUrl)
        (shadowOf(forum.web()).getJavascriptInterface(LilithForumCallbackHelper.getJavaScriptName()) as LilithForumCallbackHelper)
            .getGoBackResult(false)
        assertTrue(forum.isFinishing)
    }

    /** Opening the forum page marks the role's notifications read, and the player's time on it is reported when it is left. */
    @Test
    fun forumPageDismissesTheRedPointAndReportsTheOnlineTime() {
        backend.forumNotify(42)
        reportRole("42")
        assertEquals("1 ", events.poll(WAIT_MILLIS, TimeUnit.MILLISECONDS))
        LilithForum.show(OrientationMode.LANDSCAPE)
        val forum = Robolectric.buildActivity(LilithForumMainActivity::class.java, shadowOf(game).nextStartedActivity).setup()
        val resumedAt = SystemClock.elapsedRealtime()
        assertEquals("2 ", events.poll(WAIT_MILLIS, TimeUnit.MILLISECONDS))
        // the red point's check starts again 2 s after the quick login, and finds nothing unread
        val end = System.currentTimeMillis() + WAIT_MILLIS
        // Advances the main looper 100 ms at a time and sleeps 50 ms of real time, until a
        // callback arrives or WAIT_MILLIS passes. This lets the delayed check run on the looper
        // and its result come back.
        while (events.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        assertEquals("2 ", events.poll(WAIT_MILLIS, TimeUnit.MILLISECONDS))

        // Advances the clock by five minutes, so the online time reported on pause is at least 300
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        forum.pause()
        waitFor { backend.lastForumOnlineReport() != null }
        // Uses the same elapsed-realtime clock that was read at resume, so the computed seconds
        // must match the reported online_time exactly.
        val seconds = (SystemClock.elapsedRealtime() - resumedAt) / 1000
        assertTrue(seconds >= 300)
        assertEquals(seconds.toString(), backend.lastForumOnlineReport().getString("online_time"))
        assertEquals("42", backend.lastForumOnlineReport().getString("role_id"))
    }

    @Test
    fun notchHeightPlacesThePermissionTip() {
        reportRole("42")
        assertEquals("2 ", events.poll(WAIT_MILLIS, TimeUnit.MILLISECONDS))
        LilithForum.show(OrientationMode.LANDSCAPE)
        // Only create() is called, not setup(), so the insets dispatched below are the window's
        // first ones.
        val forum = Robolectric.buildActivity(LilithForumMainActivity::class.java, shadowOf(game).nextStartedActivity).create().get()
        // the window's first insets, on a display with a notch
        val cutout = DisplayCutout(Insets.of(0, 60, 0, 0), null, null, null, null)
        forum.window.decorView.dispatchApplyWindowInsets(WindowInsets.Builder().setDisplayCutout(cutout).build())
        // A 60 px top cutout gives a positive status bar height, and that height is what
        // PermissionCheck stores for placing its tip.
        assertTrue(NotchUtils.getStatusBarHeight(forum) > 0)
        assertEquals(NotchUtils.getStatusBarHeight(forum), PermissionCheck.height)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, PermissionCheck.currentOrientation)
    }
}

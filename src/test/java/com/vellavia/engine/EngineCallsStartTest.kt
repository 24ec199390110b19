package com.vellavia.engine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import com.adjust.sdk.ActivityKind
import com.adjust.sdk.Adjust
import com.adjust.sdk.ActivityPackage
import com.adjust.sdk.Util
import com.galnotra.sdk.base.ActivityLifeCycleObserver
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.config.AndroidResConfig
import com.galnotra.sdk.base.config.AssetsResReader
import com.galnotra.sdk.base.jni.JniBridge
import com.galnotra.sdk.base.observer.MainActivityLifeCycleObserver
import com.galnotra.sdk.lifecycle.SDKUIState
import com.galnotra.sdk.parkway.useParkwayEndpoint
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.util.Collections
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowLog
import sh.lilith.lilithchat.activities.ImagePickerActivity
import sh.lilith.lilithchat.activities.RootActivity
import sh.lilith.lilithchat.open.ChatRun
import sh.lilith.lilithchat.open.ReactViewManager
import sh.lilith.lilithchat.sdk.SdkConfig

/**
 * The engine's calls into the SDK (JniBridge's entries, answered through libllhsdk) and the game's activity as
 * the SDK's and the chat's host: MyApplication and MainActivity with the engine's calls (GameRun), the SDK's and
 * the chat's stand-ins on free ports. (Runs in a JVM of its own, as GameStartTest.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class EngineCallsStartTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startStandIns() {
            GameRun.startStandInsOnFreePorts()
            // what the chat hands the game, as the IM core's stand-in writes it
            System.setProperty("lilithchat.record", ChatRun.record.path)
        }

        @JvmStatic
        @AfterClass
        fun stopStandIns() = GameRun.stopStandIns()
    }

    /** Each test is a start of its own, as a new process on a device: Adjust's instance goes with the last one's app. */
    @After
    fun endAdjust() {
        Adjust.getDefaultInstance().teardown()
    }

    private val backend get() = GameRun.backend
    private val parkway get() = GameRun.parkway

    /** What reaches the game's native side through libllhsdk. */
    private val answers: MutableList<String> = Collections.synchronizedList(mutableListOf())

    private val game = object : JniBridge() {
        override fun callDeviceScore(value: String?) { answers += "score $value" }
        override fun callShowPrivacy(b: Boolean) { answers += "privacy $b" }
        override fun callDiagnoseProgress(type: Int, msg: String?) { answers += "progress $type $msg" }
        override fun callDiagnoseError(errorCode: String?, errorMsg: String?) { answers += "error $errorCode" }
        override fun callDiagnoseComplete(result: String?, networkInfo: String?, content: String?) { answers += "complete $result $content" }
        override fun callDiagnosePageFinish(result: String?) { answers += "page $result" }
        override fun callLauchUrlUpdated(url: String?) { answers += "launch $url" }
        override fun _callFunctionForString(methodName: String?, data: MutableMap<String, String>?) = "$methodName $data"
    }

    private fun answer(prefix: String) = answers.toList().last { it.startsWith(prefix) }.removePrefix(prefix)

    /** The game started, its player through the SDK's agreement, and listening (jni start). */
    private fun start(): GameRun {
        useParkwayEndpoint(parkway.url())
        val run = GameRun()
        run.launch(game)
        run.click("positiveButton")
        run.jni("start", "")
        return run
    }

    @Test
    fun theEnginesEntriesAnswerTheGame() {
        // the game's ParkConfig.json with the network diagnosis's credentials, its log endpoint on this machine
        val reader = AndroidResConfig::class.java.getDeclaredField("assetReader").apply { isAccessible = true }
        val assets = reader.get(AndroidResConfig) as AssetsResReader
        reader.set(AndroidResConfig, object : AssetsResReader() {
            override fun readContentFromStream(context: Context, filePath: String): String {
                val content = assets.readContentFromStream(context, filePath)
                return if (filePath != "ParkConfig.json") content else JSONObject(content).put("ipa_project", "game")
                    .put("ipa_secretKey", "s").put("ipa_endpoint", backend.baseUrl()).put("ipa_accessKeyId", "k")
                    .put("ipa_accessKeySecret", "x").toString()
            }
        })
        try {
            val run = start()

            // The device's score from the SDK server
            run.jni("getDeviceScore", "")
            run.until("device score") { answers.any { it.startsWith("score ") } }
            val score = JSONObject(answer("score "))
            assertEquals("robolectric-gpu robolectric", score.getString("gpu_model") + " " + score.getString("hardware"))

            // A function of the game's own bridge gets the data as a map
            assertEquals("openShop {id=7}", run.jni("callFunctionForString", "openShop,{\"id\":\"7\"}"))

            // The privacy terms (the SDK's agreement), agreed
            run.jni("showPrivacyShowDialog", "")
            run.click("positiveButton")
            run.until("privacy answer") { answers.contains("privacy true") }

            // A page's diagnosis: an http request and an mtr to it, then the tag that ends the round
            val page = parkway.url() + "/park/parkway/prod.json"
            run.jni("startDiagnoseWithPage", page)
            run.until("diagnosis") { answers.any { it.startsWith("page ") } }
            assertEquals(listOf(0, 1), answers.filter { it.startsWith("progress ") }.map { it.split(" ")[1].toInt() }.sorted())
            val results = JSONArray(answer("complete success "))
            assertEquals(200, (0 until 2).map { results.getJSONObject(it) }.single { it.getString("type") == "http" }.getInt("code"))
            assertEquals(page, JSONObject(answer("page ")).getString("tag"))
            // with a config: the probes it names, with their settings; a config that is no JSON is refused
            answers.clear()
            run.jni("startDiagnoseWithConfig", "$page,{\"tcp_ping\":{\"port\":${Uri.parse(page).port}}}")
            run.until("tcp ping") { answers.any { it.startsWith("complete ") } }
            assertEquals(3, answers.first().split(" ")[1].toInt())
            assertTrue(answer("complete success ").contains("\"connected\":10"))
            run.jni("startDiagnoseWithConfig", "$page,tcp_ping")
            assertEquals("-1", answer("error "))

            // The game's revenue events reach the ad channel with their currency
            val out = ByteArrayOutputStream()
            val console = System.out
            System.setOut(PrintStream(out, true))
            try {
                run.jni("reportWithRevenue", "Purchase,0.99,USD")
                run.jni("reportWithRevenueAndName", "Purchase,gem_100,4.99,EUR,k|v")
                run.jni("reportWithRevenueParams", "Purchase,gem_500,9.99,JPY,k|v")
                run.until("the ad events") { listOf("USD", "EUR", "JPY").all { out.toString().contains("{\"currency\":\"$it\"") } }
            } finally {
                System.setOut(console)
            }
            for (purchase in listOf("USD\",\"value\":0.99", "EUR\",\"value\":4.99", "JPY\",\"value\":9.99")) {
                assertTrue(out.toString(), out.toString().contains("[tiktok] tt-1001 Purchase {\"currency\":\"$purchase}"))
            }
            // The legacy reporters' AppsFlyer takes them, and Adjust queues them under the config's Purchase token
            @Suppress("UNCHECKED_CAST")
            val adjustQueue = { Util.readObject(run.top(), "AdjustIoPackageQueue", "Package queue", List::class.java) as List<ActivityPackage>? ?: emptyList() }
            run.until("adjust's purchases") { adjustQueue().count { it.activityKind == ActivityKind.EVENT && it.parameters["event_token"] == "rocpur" } == 3 }
            assertTrue(ShadowLog.getLogs().any { it.tag.startsWith("AppsFlyer") && it.msg.contains("sendTrackingWithEvent: af_purchase") })
            run.finishAll()
        } finally {
            reader.set(AndroidResConfig, assets)
        }
    }

    @Test
    fun theGameActivityReportsItsLifecycleAndLinksToTheSdk() {
        var resumed = 0
        val results = mutableListOf<Int>()
        SDKRuntime.getInstance().addObserver(object : MainActivityLifeCycleObserver() {
            override fun onMainActivityResume() { resumed++ }
        })
        SDKRuntime.getInstance().addObserver(object : ActivityLifeCycleObserver(MainActivity::class.java.name) {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) { results += requestCode }
        })
        val run = start()
        val activity = run.top() as MainActivity

        // The SDK knows the game's activity, its resumes and the results it gets
        assertSame(activity, SDKUIState.getInstance().getGameActivity())
        assertTrue(resumed > 0)
        activity.onActivityResult(77, Activity.RESULT_OK, Intent())
        run.settle(100)
        assertEquals(listOf(77), results)

        // A link that brings the game back to the front is its launch URL, and the game is told
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("vellavia://open?room=9"), activity, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        run.until("launch link") { answers.contains("launch vellavia://open?room=9") }
        assertEquals("vellavia://open?room=9", run.jni("getLaunchUrl", ""))
        run.finishAll()
    }

    @Test
    fun theChatsPickerCameraAndCropAnswerThroughTheGameActivity() {
        val run = start()
        val game = run.top() as MainActivity
        val app = game.application
        // The game starts the chat for its user in its activity
        SdkConfig.hosts.clear()
        SdkConfig.hosts.add(backend.baseUrl().removePrefix("https://"))
        run.chat("preInit", "1")
        run.chat("nativeCallbackInit", "env-g,en_US")
        run.until("the environment") { SdkConfig.getInstance().imHost != null }
        run.chat("nativeCallbackSetUserInfo", "5001,sid-5001,server-1")
        run.until("the login") { ChatRun.record.readLines().any { it.startsWith("user 5001 logged in") } }

        /** The chat's picker screen: the device's picker (outside the app) answers it with a picture; its upload's address. */
        fun pickAPicture(): String {
            val results = ChatRun.toTheGame("action_result").size
            val picker = run.await(ImagePickerActivity::class.java)
            val picture = File(app.cacheDir, "picked.png")
            picture.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            shadowOf(picker).receiveResult(Intent.createChooser(Intent(Intent.ACTION_GET_CONTENT), null), Activity.RESULT_OK,
                Intent().setData(Uri.fromFile(picture)))
            run.until("the picture's upload") { ChatRun.toTheGame("action_result").size > results }
            return ChatRun.toTheGame("action_result").last().getJSONObject("result").getString("image_url")
        }

        // An image picked from the gallery: the chat asks the player through the game's activity
        run.chat("nativeCallbackExecuteAction", "9,{\"max_image_side\":100},,0")
        run.until("the permission request") { shadowOf(game).lastRequestedPermission != null }
        val request = shadowOf(game).lastRequestedPermission
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val image = pickAPicture()
        assertTrue(image, image.startsWith(backend.baseUrl() + "/oss/image/5001/100x67_"))

        // A photo from the camera (outside the app), cropped square and uploaded as the avatar
        ChatRun.installCamera(app)
        val results = ChatRun.toTheGame("action_result").size
        ChatRun.core("nativeCallbackExecuteAction", 5, "{}".toByteArray(), ByteArray(0), 0)
        ChatRun.await("the camera") { shadowOf(app).peekNextStartedActivityForResult() != null }
        val shot = shadowOf(app).nextStartedActivityForResult
        val photo = File(File(game.cacheDir, "lilithchat_images"), shot.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!)
        photo.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(game).receiveResult(shot.intent, Activity.RESULT_OK, null)
        run.click("ucrop_menu_crop")
        run.until("the avatar's upload") { ChatRun.toTheGame("action_result").size > results }
        val avatar = ChatRun.toTheGame("action_result").last().getJSONObject("result").getString("avatar_url")
        assertTrue(avatar, avatar.startsWith(backend.baseUrl() + "/oss/avatar/5001/200x200_"))

        // with the chat's UI open in its own host, the host hands the picker's answer on to the chat
        run.chat("nativeCallbackStartLilithChatUI", "1,{\"target_id\":5002}")
        run.await(RootActivity::class.java)
        assertTrue(ReactViewManager.getInstance().isRootViewVisible)
        run.chat("nativeCallbackExecuteAction", "9,{\"max_image_side\":100},,0")
        assertTrue(pickAPicture().startsWith(backend.baseUrl() + "/oss/image/5001/100x67_"))
        run.finishAll()
    }
}

/*
 * Drives the chat end to end from the game's side. Each test starts the chat for its own
 * environment and user through ChatRun, then calls the IM core's callbacks by name and the
 * LilithChat facade, and checks what reached the game by reading the record file through
 * toTheGame. The record file and the chat's singletons (ReactViewManager, NetworkCheckManager,
 * SdkConfig) live for the whole class. So tests compare a count taken before a call with the count
 * after it, or read only the last matching entry, instead of asserting the file's full contents.
 * The backend is started once before the first test and stopped after the last.
 */
package sh.lilith.lilithchat.open

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Looper
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.galnotra.stubs.backend.BackendStubServer
import java.io.File
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import org.json.JSONArray
import org.json.JSONObject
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.ConscryptMode
import sh.lilith.lilithchat.activities.RootActivity
import sh.lilith.lilithchat.activities.MainActivity
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ListView
import sh.lilith.lilithchat.common.db.UserBasicInfoDAO
import sh.lilith.lilithchat.common.page.OptionMenuPage
import sh.lilith.lilithchat.pages.group.SelectGroupMemberListPage
import sh.lilith.lilithchat.pojo.UserBasicInfo
import sh.lilith.lilithchat.R
import sh.lilith.lilithchat.jni.LilithChatInternal
import android.widget.TextView
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import sh.lilith.lilithchat.activities.ImageCropperActivity
import sh.lilith.lilithchat.jni.NetworkCheckManager
import sh.lilith.lilithchat.react.common.RNNotifierWrapper
import sh.lilith.lilithchat.open.ChatRun.Host
import sh.lilith.lilithchat.open.ChatRun.await
import sh.lilith.lilithchat.open.ChatRun.backend
import sh.lilith.lilithchat.open.ChatRun.core
import sh.lilith.lilithchat.open.ChatRun.record
import sh.lilith.lilithchat.open.ChatRun.startChat
import sh.lilith.lilithchat.open.ChatRun.logIn
import sh.lilith.lilithchat.open.ChatRun.toTheGame

/**
 * The chat as the game runs it: the engine's facade calls (LilithChat) and the IM core's callbacks
 * (LilithChatInternal.nativeCallback*, as the native core makes them on the engine's requests), with the
 * chat server (BackendStubServer) and the IM core's stand-in (liblilithchat). Runs in a JVM of its own
 * (a native library loads into one class loader).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class LilithChatStartTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServers() = ChatRun.startServers()

        @JvmStatic
        @AfterClass
        fun stopServers() = backend.stop()
    }

    /** The game asks for a private conversation's messages (under seq) until they are as expected. */
    private fun messages(seq: Int, target: Long, expected: (JSONArray) -> Boolean): JSONArray {
        // answers counts the list requests already sent under seq. A poll checks the latest list
        // only when the recorded answers under seq equal that count, so the last request has been
        // answered; if the list is not yet as expected, it sends another request. Example: first
        // poll, 0 recorded and answers 0, no check, answers becomes 1 and request 1 goes out;
        // polls see 0 until it arrives, then 1 equals 1 and its list is checked. A seq that
        // already has answers in the record would keep the counts unequal, so each caller uses its
        // own.
        var answers = 0
        var list = JSONArray()
        await("the messages") {
            if (toTheGame("message_list", seq).size == answers) {
                if (answers > 0) {
                    list = toTheGame("message_list", seq).last().getJSONArray("list")
                    if (expected(list)) return@await true
                }
                // Sent only right after answers is raised, so at most one request is waiting at a
                // time.
                answers++
                core("nativeCallbackGetChatMessageList", seq.toLong(), target, 2, 0L, 20, 0, 0)
            }
            // Returning false keeps await polling; the return@await true above is the only exit
            // besides await's timeout, which fails the test.
            false
        }
        // This is the last list checked, the one that satisfied expected.
        return list
    }

    /**
     * Runs a game action by id with its JSON request and returns the result object of the next
     * action_result. The count taken before the call is what tells this answer apart from earlier
     * ones in the shared record. The last entry is taken as this action's, so only one action may
     * be in flight.
     */
    private fun action(id: Int, request: String): JSONObject {
        val before = toTheGame("action_result").size
        core("nativeCallbackExecuteAction", id, request.toByteArray(), ByteArray(0), 0)
        await("action $id's result") { toTheGame("action_result").size > before }
        return toTheGame("action_result").last().getJSONObject("result")
    }

    /**
     * startChat has already waited for the environment and for the core's login line before the
     * assertions below.
     */
    @Test
    fun theGameStartsTheChatForItsUserAndTheImLogsIn() {
        startChat("env-a", 1001)
        assertTrue(LilithChatInternal.isIMLoggedIn())
        // Only record lines from this user's login line onward are searched, so a state written
        // for an earlier user cannot satisfy the wait.
        await("the user's data") { record.readLines().dropWhile { !it.startsWith("user 1001 logged in") }.any { it.contains("\"state\":1") } }
        assertEquals(7, LilithChatInternal.getAccessType())
        // the config hosts are timed, the reachable one serves the environment
        LilithChat.checkNetwork()
        // A log line not ending in time = -1 means a host answered in time. startChat made the
        // backend the only configured host, so its env URL is the one expected.
        await("the host check") { NetworkCheckManager.getInstance().logs.any { !it.endsWith("time = -1") } }
        assertEquals(backend.baseUrl() + "/api/im/env", NetworkCheckManager.getInstance().envUrl)
    }

    @Test
    fun theGameActivityHostsTheChatUiThroughItsLifecycle() {
        // the app's native libraries are the stand-ins'
        RuntimeEnvironment.getApplication().applicationInfo.nativeLibraryDir = File("target/native").absolutePath
        // setup() runs the Host through create, start and resume, each forwarding to LilithChat.
        // The controller is kept so the test can run pause, stop and destroy at the end.
        val host = Robolectric.buildActivity(Host::class.java).setup()
        startChat("env-h", 6001, host.get())
        // Host attached the chat in onCreate, so the root view is expected to end up attached
        // inside this activity, which the parent check below asserts.
        core("nativeCallbackStartLilithChatUI", 1, """{"target_id":6002}""")
        await("the chat UI") { ReactViewManager.getInstance().isRootViewVisible }
        assertTrue(ReactViewManager.getInstance().reactRootView.parent != null)
        await("the game told") { toTheGame("ui_entering").isNotEmpty() }
        core("nativeCallbackCloseLilithChatUI")
        await("the chat UI closed") { !ReactViewManager.getInstance().isRootViewVisible }
        await("the game told") { toTheGame("ui_quitting").isNotEmpty() }
        // Tears the Host down so its LilithChat.onStop and onDestroy run before the next test,
        // which shares the chat's singletons.
        host.pause().stop().destroy()
    }

    /** The game asks for the chat UI; its activity hosts no chat view, so the chat's host (RootActivity) is started. */
    private fun openInTheChatsHost(game: Activity): ActivityController<RootActivity> {
        // Robolectric only records the started activity; it does not run it. The test builds
        // RootActivity from that very intent so its extras reach it, then waits for the chat UI
        // inside it.
        core("nativeCallbackStartLilithChatUI", 1, """{"target_id":8002}""")
        await("the chat's host started") { shadowOf(game.application).peekNextStartedActivity() != null }
        // nextStartedActivity removes the intent from the shadow's queue, so a later opening waits
        // for a fresh one.
        val started = shadowOf(game.application).nextStartedActivity
        assertEquals(RootActivity::class.java.name, started.component!!.className)
        val host = Robolectric.buildActivity(RootActivity::class.java, started).setup()
        await("the chat UI") { ReactViewManager.getInstance().isRootViewVisible }
        // Identity, not equality: the chat must have bound its UI to this RootActivity instance.
        assertTrue(ReactViewManager.getInstance().activity === host.get())
        return host
    }

    /** The game closes the chat UI: its host finishes and is gone. */
    private fun closeTheChat(host: ActivityController<RootActivity>) {
        // Finishing only marks the activity. The controller then runs pause, stop and destroy so
        // the teardown reaches the chat as a real one would.
        core("nativeCallbackCloseLilithChatUI")
        await("the chat's host finished") { host.get().isFinishing }
        host.pause().stop().destroy()
    }

    /**
     * The root view's first child is cast to TextView; its text is expected to end with the JS
     * bundle that was loaded.
     */
    private fun bundleShown() = (ReactViewManager.getInstance().reactRootView.getChildAt(0) as TextView).text.toString()

    @Test
    fun aGameActivityThatDoesNotHostTheChatHasItsUiOpenInTheChatsHostAndClosed() {
        RuntimeEnvironment.getApplication().applicationInfo.nativeLibraryDir = File("target/native").absolutePath
        val game = startChat("env-r", 8001)
        val host = openInTheChatsHost(game)
        // On the first opening the bundle comes from the app's assets.
        assertTrue(bundleShown(), bundleShown().endsWith("(JS bundle assets://index.android.bundle)"))
        await("the game told") { toTheGame("ui_entering").isNotEmpty() }
        closeTheChat(host)
        await("the game told") { toTheGame("ui_quitting").isNotEmpty() }

        // Meanwhile the patch host offered version 4.6.45.1 of the JS bundle, which was downloaded and
        // checked; the next opening unpacks and runs it
        await("the patch") { File(game.filesDir, "llh_chat_js_download/lilithchat.android.zip").isFile }
        // The second opening must run the unpacked bundle from lilithchat_bundle in the files
        // folder, whose meta.json carries the version and stage checked below.
        val again = openInTheChatsHost(game)
        val bundle = File(game.filesDir, "lilithchat_bundle")
        assertTrue(bundleShown(), bundleShown().endsWith("(JS bundle ${File(bundle, "index.android.bundle").path})"))
        val meta = JSONObject(File(bundle, "meta.json").readText())
        assertEquals("4.6.45.1 release", meta.getString("version") + " " + meta.getString("stage"))
        closeTheChat(again)

        // Once the chat's host is gone: the game's camera upload asks through the game's activity,
        // whose answers reach the chat, and the game gets its result
        val results = toTheGame("action_result").size
        // The result count was taken just before, so only this action's answer is awaited. With no
        // camera permission yet, the chat requests it through the game's activity, seen here as
        // request code 5002.
        core("nativeCallbackExecuteAction", 10, "{}".toByteArray(), ByteArray(0), 0)
        await("the camera permission asked") { shadowOf(game).lastRequestedPermission?.requestCode == 5002 }
        // installCamera grants the camera permission and clears the file provider cache, so it
        // comes after the awaited request. The grant is then delivered by hand, as the game's
        // activity forwards it.
        ChatRun.installCamera(game.application)
        LilithChat.onRequestPermissionsResult(5002, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        await("the camera") { shadowOf(game).nextStartedActivityForResult?.intent?.action == MediaStore.ACTION_IMAGE_CAPTURE }
        // the player leaves the camera without a photo
        LilithChat.onActivityResult(5004, Activity.RESULT_CANCELED, null)
        // A cancelled result with no data is expected to end the upload with error_msg cancelled.
        await("the upload's result") { toTheGame("action_result").size > results }
        assertEquals("cancelled", toTheGame("action_result").last().getJSONObject("result").getString("error_msg"))
    }

    @Test
    fun aTextMessageIsStoredAcknowledgedAndReceivedWithItsUnreadCount() {
        startChat("env-m", 2001)
        core("nativeCallbackSendMessage", 2002L, 2, 1, "hello", "extra")
        // the game reads the conversation: the message carries the server id of its acknowledgement
        val sent = messages(77, 2002) { it.length() == 1 && it.getJSONObject(0).getLong("msg_id") > 0 }.getJSONObject(0)
        assertEquals("hello", sent.getString("content"))
        assertEquals("extra", sent.getJSONObject("ext_content").getString("ext_content"))

        // the one it was sent to logs in here: the message is pulled in as unread
        logIn(2002)
        // After logging in 2002 in the same process, the conversation with 2001 must show one
        // unread message. The pull runs in the background, so the core's count is polled, then the
        // game's last unread_count.
        await("the unread message") { core("nativeCallbackGetChatUnreadCount", 2001L, 2) == 1 }
        await("the count told to the game") { toTheGame("unread_count").last().getInt("count") == 1 }
        // a server id already stored pulls nothing again
        val pulls = record.readLines().count { it.startsWith("pullChatMessage") }
        // A heartbeat naming server_msg_id 1, expected here to be the id already stored, must not
        // add a pullChatMessage line. The count is compared right after the call, with no waiting.
        core("nativeCallbackHeartbeatResp", """{"chat_msg_push_m":[{"msg_type":2,"target_id":2001,"server_msg_id":1}]}""".toByteArray())
        assertEquals(pulls, record.readLines().count { it.startsWith("pullChatMessage") })
    }

    @Test
    fun gameActionsReachTheChatServerAndAnswerTheGame() {
        startChat("env-x", 3001)
        // The order matters: action 6 with black_uid 3002 succeeds, then action 8 lists 3002.
        // Action 7 with the same uid succeeds once, and the identical second action 7 answers with
        // error 3002 instead.
        assertEquals(true, action(6, """{"black_uid":3002}""").getBoolean("success"))
        assertEquals(3002, action(8, """{"force":true}""").getJSONArray("black_list").getJSONObject(0).getLong("uid"))
        assertEquals(true, action(7, """{"black_uid":3002}""").getBoolean("success"))
        assertEquals(3002, action(7, """{"black_uid":3002}""").getInt("error"))
        assertEquals(0, action(19, """{"target_id":3003}""").getInt("err_code"))
        assertEquals(false, action(20, """{"target_id":3003}""").getBoolean("is_friend"))
    }

    @Test
    fun aPictureFromTheGalleryIsUploadedCheckedAndItsAddressGoesToTheGame() {
        val activity = startChat("env-u", 4001)
        // Granted first, so the action goes straight to the picker, awaited under request code
        // 5003.
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val picture = File(activity.cacheDir, "picked.png")
        picture.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val results = toTheGame("action_result").size
        // max_image_side 100 on a 300x200 picture: the longer side becomes 100 and the other
        // 200/3, rounded to 67. That is the 100x67 prefix expected in the uploaded image's path
        // below.
        core("nativeCallbackExecuteAction", 9, """{"max_image_side":100}""".toByteArray(), ByteArray(0), 0)
        await("the picker") { shadowOf(activity).peekNextStartedActivityForResult()?.requestCode == 5003 }
        // the picker answers the host, which hands its results to the chat
        LilithChat.onActivityResult(5003, Activity.RESULT_OK, Intent().putStringArrayListExtra("result_selected_images", arrayListOf(picture.path)))
        // The picker's result names the file through result_selected_images; the upload answers
        // with one more action_result.
        await("the upload's result") { toTheGame("action_result").size > results }
        val url = toTheGame("action_result").last().getJSONObject("result").getString("image_url")
        assertTrue(url, url.startsWith(backend.baseUrl() + "/oss/image/4001/100x67_"))
    }

    @Test
    fun aPhotoFromTheCameraIsCroppedSquareAndUploadedAsTheAvatar() {
        val game = startChat("env-c", 9001)
        // The camera is installed before the action this time, with the permission already held,
        // so no permission request is awaited before the camera starts.
        ChatRun.installCamera(game.application)
        val results = toTheGame("action_result").size
        core("nativeCallbackExecuteAction", 5, "{}".toByteArray(), ByteArray(0), 0)
        await("the camera") { shadowOf(game).peekNextStartedActivityForResult() != null }
        val shot = shadowOf(game).nextStartedActivityForResult
        // The photo must be written where the capture intent's EXTRA_OUTPUT points. The test maps
        // that URI's last path segment into cacheDir/lilithchat_images.
        val photo = File(File(game.cacheDir, "lilithchat_images"), shot.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!)
        photo.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // No data intent: the result only signals that the output file was written.
        LilithChat.onActivityResult(shot.requestCode, Activity.RESULT_OK, null)
        // the picture goes to the crop screen, whose crop button answers the game's activity
        await("the crop screen") { shadowOf(game).peekNextStartedActivityForResult() != null }
        val crop = shadowOf(game).nextStartedActivityForResult
        assertEquals(ImageCropperActivity::class.java.name, crop.intent.component!!.className)
        val cropper = Robolectric.buildActivity(ImageCropperActivity::class.java, crop.intent).setup().get()
        // The crop button is looked up by resource name at run time rather than through the chat's
        // R class.
        cropper.findViewById<View>(cropper.resources.getIdentifier("ucrop_menu_crop", "id", cropper.packageName)).performClick()
        assertTrue(cropper.isFinishing)
        // The cropper's result code and intent reach the chat as the game's activity would forward
        // them.
        LilithChat.onActivityResult(crop.requestCode, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        await("the avatar's result") { toTheGame("action_result").size > results }
        val url = toTheGame("action_result").last().getJSONObject("result").getString("avatar_url")
        // The 300x200 photo cropped square keeps its shorter side, hence 200x200.
        assertTrue(url, url.startsWith(backend.baseUrl() + "/oss/avatar/9001/200x200_"))
    }

    @Test
    fun theChatUiTellsTheGameWhatHappened() {
        // the JS UI calls its notifier module
        val notifier = RNNotifierWrapper(ReactApplicationContext(RuntimeEnvironment.getApplication()))
        // No startChat here. The notifier module is made on a fresh React context over the
        // application, and each call is expected to resolve its promise with true.
        val promises = List(3) { ChatRun.JsPromise() }
        notifier.notifyForChatSelectCommand("/roll", "app-1", "{}", promises[0])
        // JS numbers arrive as doubles, so the uid is passed as 7002.0 and read back from the
        // game's entry as a long.
        notifier.notifyForReceivingMessageAddFriendRequest(7002.0, "Ann", "", "hi", 1000.0, promises[1])
        notifier.notifyForUnreadMessageCount(3, promises[2])
        assertEquals(listOf(true, true, true), promises.map { it.get() })
        // The game's entry carries the command as a JSON string, which is parsed a second time to
        // reach command_str.
        assertEquals("/roll", JSONObject(toTheGame("chat_select_command").last().getString("command")).getString("command_str"))
        assertEquals(7002, toTheGame("friend_request").last().getLong("uid"))
        assertEquals(3, toTheGame("unread_count").last().getInt("count"))
    }

    @Test
    fun aShareCardIsSentIntoTheConversationTheGameNames() {
        startChat("env-s", 5001)
        core("nativeCallbackExecuteShareMessage", """{"share_type":2,"target_id":5002,"chat_type":2,"title":"Weekly",
            "content":"Join us","title_bg_color":"#fff","content_img_url":"https://cdn.example/c.png"}""".toByteArray())
        // The share card is read back like a text message. The title is shown bracketed in
        // content, and the card's body text moves into ext_content.
        val card = messages(78, 5002) { it.length() == 1 && it.getJSONObject(0).getLong("msg_id") > 0 }.getJSONObject(0)
        assertEquals("[Weekly]", card.getString("content"))
        assertEquals("Join us", card.getJSONObject("ext_content").getString("content"))
    }

    /**
     * The chat's page host, opened with the navigation that the game's request carries, shows the chat UI;
     * its option menu and group member picker are pages pushed over it.
     */
    @Test
    fun theChatsPageHostShowsTheUiAndItsPagesAndIsClosedByTheGame() {
        RuntimeEnvironment.getApplication().applicationInfo.nativeLibraryDir = File("target/native").absolutePath
        val game = startChat("env-p", 9001)
        // The navigation rides in a Bundle under KEY_NAVIGATE_TO_LILITH_CHAT_UI_BUNDLE, holding
        // the UI type and its JSON parameter. MainActivity reads it on start and opens the UI at
        // 9002 without an IM core call.
        val nav = Bundle().apply {
            putInt(ReactViewManager.KEY_NAVIGATE_TO_LILITH_CHAT_UI_TYPE, 1)
            putString(ReactViewManager.KEY_NAVIGATE_TO_LILITH_CHAT_UI_PARAM, """{"target_id":9002}""")
        }
        val host = Robolectric.buildActivity(MainActivity::class.java, Intent(game, MainActivity::class.java)
            .putExtra(ReactViewManager.KEY_NAVIGATE_TO_LILITH_CHAT_UI_BUNDLE, nav)).setup()
        val activity = host.get()
        await("the chat UI") { ReactViewManager.getInstance().isRootViewVisible }
        assertTrue(ReactViewManager.getInstance().activity === activity)
        await("the game told") { toTheGame("ui_entering").isNotEmpty() }

        // the option menu: a row reports its index and closes the menu; back closes it too
        val picked = ArrayList<Int>()
        // Index 1 is the second item, Delete. Clicking the text in the second row reports 1 and
        // closes the menu, so its view leaves the hierarchy.
        val menu = OptionMenuPage(activity).addItem("Copy", false).addItem("Delete", true)
            .setOnItemClickListener { picked.add(it) }
        menu.show(true)
        val rows = activity.findViewById<LinearLayout>(R.id.lilithchat_sdk_layout_option_menu_item_container)
        ((rows.getChildAt(1) as ViewGroup).getChildAt(0) as TextView).performClick()
        assertEquals(listOf(1), picked)
        assertEquals(null, menu.view.parent)
        // Shown again, the menu must take the back press itself: it closes and the activity keeps
        // running.
        menu.show(false)
        activity.onBackPressed()
        assertEquals(null, menu.view.parent)
        assertTrue(!activity.isFinishing)

        // the group member picker: the role-1 member is not listed; confirm is on while someone is chosen
        UserBasicInfoDAO.getInstance().save(UserBasicInfo().apply { userId = 9004; nickname = "Bea" })
        // Bea is saved as 9004's stored info. Of the three members, the role 1 one (9001, also the
        // logged-in uid) is left out, leaving row 0 for 9003 and row 1 for 9004.
        val chosen = ArrayList<List<Long>>()
        val picker = SelectGroupMemberListPage(activity, JSONArray("""[{"uid":9001,"role":1},{"uid":9003,"role":2},{"uid":9004,"role":2}]"""))
        picker.setConfirmListener { chosen.add(ArrayList(it)) }
        picker.show(true)
        // Idling lets the list's adapter lay out its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<ListView>(R.id.lilithchat_sdk_lv_group_list)
        assertEquals(2, list.count)
        val confirm = picker.toolbar.menu.getItem(0)
        assertTrue(!confirm.isEnabled)
        assertEquals("Bea", list.getChildAt(1).findViewById<TextView>(R.id.lilithchat_sdk_tv_contact_name).text.toString())
        // The checkbox chooses row 0 (9003) and the later click on row 0 unchooses it, while the
        // click on row 1 chooses 9004. So only 9004 remains, and confirm reports [9004].
        list.getChildAt(0).findViewById<CheckBox>(R.id.lilithchat_sdk_cb_select_contact).performClick()
        list.performItemClick(list.getChildAt(1), 1, 1)
        list.performItemClick(list.getChildAt(0), 0, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(confirm.isEnabled)
        assertTrue(list.getChildAt(1).findViewById<CheckBox>(R.id.lilithchat_sdk_cb_select_contact).isChecked)
        // performIdentifierAction runs the confirm item as a tap would. The listener stores a copy
        // of the chosen ids, and the picker closes.
        assertTrue(picker.toolbar.menu.performIdentifierAction(R.id.lilithchat_sdk_menu_item_confirm, 0))
        assertEquals(listOf(listOf(9004L)), chosen)
        assertEquals(null, picker.view.parent)

        // Closing through the core finishes MainActivity. The game's ui_quitting is awaited once
        // the controller has torn it down.
        core("nativeCallbackCloseLilithChatUI")
        await("the page host finished") { activity.isFinishing }
        host.pause().stop().destroy()
        await("the game told") { toTheGame("ui_quitting").isNotEmpty() }
    }
}

/*
 * Calls the chat's React Native modules the way its JS side does, each test over a chat started
 * for its own user. js finds a method by module name, @ReactMethod mark and argument count,
 * converts Kotlin numbers to the primitive it declares, and supplies and awaits a JsPromise when
 * its last parameter is a Promise. map and array build the bridge's writable values with numbers
 * as doubles. modules makes a new context and module set whenever ChatReactPackage reports a
 * context other than the last one made here, and emitted reads back the emit calls from all
 * contexts made in the test.
 */
package sh.lilith.lilithchat.react

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.tencent.captchasdk.CaptchaDialog
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import sh.lilith.lilithchat.R
import sh.lilith.lilithchat.activities.ImagePickerActivity
import sh.lilith.lilithchat.open.ChatRun
import sh.lilith.lilithchat.open.ChatRun.await
import sh.lilith.lilithchat.open.ChatRun.backend
import sh.lilith.lilithchat.open.ChatRun.core
import sh.lilith.lilithchat.open.ChatRun.startChat
import sh.lilith.lilithchat.open.ChatRun.toTheGame
import sh.lilith.lilithchat.react.common.MsgQEventCode

/**
 * The chat's React Native modules as its JS UI calls them (by module and method name, JS numbers as doubles),
 * registered by the chat's package (ChatReactPackage, which ReactViewManager hands to the React instance), over
 * the chat's storage, its server (BackendStubServer) and the IM core's stand-in. Runs in a JVM of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class ChatUiStartTest {
    /**
     * The backend is started once for the class; every test uses it and startChat points the
     * chat's hosts at it.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServers() = ChatRun.startServers()

        @JvmStatic
        @AfterClass
        fun stopServers() = backend.stop()
    }

    /**
     * All contexts made in a test are kept, so emitted still finds events sent on an earlier one.
     * JUnit makes a new instance per test, so the list starts empty each time.
     */
    private val contexts = mutableListOf<ReactApplicationContext>()
    private var modules = listOf<NativeModule>()

    /** The modules of the UI's React instance, made anew when the chat made a new one (a user logged in). */
    private fun modules(): List<NativeModule> {
        // The reported context is compared by identity with the last one made here. Any
        // difference, including the very first call when nothing is made yet, yields a new context
        // and a new module set.
        if (contexts.isEmpty() || ChatReactPackage.getCurrentContext() !== contexts.last()) {
            contexts.add(ReactApplicationContext(RuntimeEnvironment.getApplication()))
            modules = ChatReactPackage().createNativeModules(contexts.last())
        }
        return modules
    }

    /** JS calls module.method(args): a promise-taking method answers through the promise, the others return nothing. */
    private fun js(module: String, method: String, vararg args: Any?): Any? {
        // The first public method matching by name, the @ReactMethod mark and parameter count less
        // a trailing Promise is used. Example: readChatMessageCount(11002, 2) matches a method of
        // three parameters whose last is a Promise.
        val target = modules().first { it.name == module }
        val m = target.javaClass.methods.first { m ->
            m.name == method && m.isAnnotationPresent(ReactMethod::class.java) &&
                m.parameterCount - (if (m.parameterTypes.lastOrNull() == Promise::class.java) 1 else 0) == args.size
        }
        val promise = ChatRun.JsPromise()
        // JS numbers reach native code as doubles, so each argument is converted to the
        // parameter's declared primitive, and a Kotlin Int passed where double is declared becomes
        // a double. Any other type passes as given. A Promise can only be the last parameter, so
        // args[i] lines up with the others.
        val values = m.parameterTypes.mapIndexed { i, type ->
            when {
                type == Promise::class.java -> promise
                type == Int::class.javaPrimitiveType -> (args[i] as Number).toInt()
                type == Double::class.javaPrimitiveType -> (args[i] as Number).toDouble()
                type == Float::class.javaPrimitiveType -> (args[i] as Number).toFloat()
                else -> args[i]
            }
        }
        m.invoke(target, *values.toTypedArray())
        // A method without a Promise returns null here at once. With one, the call blocks until it
        // settles and returns a rejection as "rejected <code>", for example "rejected 1001", or
        // else the resolved value.
        if (m.parameterTypes.lastOrNull() != Promise::class.java) return null
        promise.get()
        return promise.rejected?.let { "rejected $it" } ?: promise.value
    }

    /**
     * Every number is stored as a double, as it would be from JS; nested maps and arrays are put
     * as they are. The when has no else branch, so a value of any other type adds no entry.
     */
    private fun map(vararg entries: Pair<String, Any?>): WritableMap = Arguments.createMap().apply {
        for ((k, v) in entries) when (v) {
            null -> putNull(k)
            is Boolean -> putBoolean(k, v)
            is Number -> putDouble(k, v.toDouble())
            is String -> putString(k, v)
            is ReadableMap -> putMap(k, v)
            is ReadableArray -> putArray(k, v)
        }
    }

    /**
     * Numbers go in as doubles, anything else as its toString.
     */
    private fun array(vararg values: Any): WritableArray = Arguments.createArray().apply {
        for (v in values) if (v is Number) pushDouble(v.toDouble()) else pushString(v.toString())
    }

    /** What the modules emitted to the JS side for an event name. */
    private fun emitted(event: String): List<ReadableMap> =
        contexts.flatMap { it.jsCalls }.filter { it[1] == "emit" && (it[2] as Array<*>)[0] == event }.map { (it[2] as Array<*>)[1] as ReadableMap }

    /**
     * Sends a text as the UI would, through LLCIMBroker.sendMessage, from the current account's
     * uid. The two empty strings fill the method's remaining arguments, so js matches it by three
     * arguments.
     */
    private fun sendFromUi(to: Long, text: String) = js("LLCIMBroker", "sendMessage",
        map("targetId" to to, "msgType" to 2, "contentType" to 1, "content" to text, "isMessageISent" to true, "state" to 256,
            "uid" to sh.lilith.lilithchat.account.AccountManager.getInstance().currentUser.uid), "", "")

    @Test
    fun theUiReadsAndKeepsConversationsMessagesAndUnreadCounts() {
        startChat("env-ui-db", 11001)
        sendFromUi(11002, "hi there")
        // Sending is asynchronous, so the stored count is polled until the one message is there.
        await("the sent message") { (js("LLCChatMessageStorageManager", "readChatMessageCount", 11002, 2) as Int) == 1 }
        // the message list as the chat screen pages it: a count from the conversation's start
        val page = js("LLCChatMessageStorageManager", "readChatMessage", 11002, 2,
            map("start" to map("indexValue" to 562949953421312.0, "flag" to 0, "offset" to -19), "count" to 20, "flag" to 1)) as ReadableMap
        // The page's first message is the one sent, and totalRead counts the one message read.
        assertEquals("hi there", page.getArray("msgs").getMap(0).getString("content"))
        assertEquals(1, page.getInt("totalRead"))

        val conversations = js("LLCConversationListDAO", "getConversationList") as ReadableArray
        // Numbers come back to JS as doubles, so senderId is compared as 11002.0.
        assertEquals(11002.0, conversations.getMap(0).getDouble("senderId"), 0.0)
        js("LLCConversationListDAO", "updateStickyState", 2, 11002, true)
        js("LLCConversationListDAO", "updateRecvSetting", 2, 11002, 1)
        val conversation = js("LLCConversationListDAO", "getConversationMessage", 2, 11002) as ReadableMap
        // The sticky flag set above reads back as true.
        assertTrue(conversation.getBoolean("isSticky"))
        assertEquals(0, conversation.getInt("recvMsgSetting"))
        // a conversation the UI adds is stored once; the second add only reports that it exists
        val group = map("msgType" to 1, "senderId" to 77, "senderName" to "Guild", "avatarUrl" to "", "unreadCount" to 4, "recvMsgSetting" to 1)
        // The first add stores the group conversation and returns true; the same type and sender
        // again returns false. Its unread count of 4 is then the whole total, since the sent
        // private message added none.
        assertEquals(true, js("LLCConversationListDAO", "addConversationMessageOrUpdateSenderNameAndAvatarUrl", group))
        assertEquals(false, js("LLCConversationListDAO", "addConversationMessageOrUpdateSenderNameAndAvatarUrl", group))
        assertEquals(4.0, (js("LLCConversationListDAO", "getUnreadMessageCount") as Number).toDouble(), 0.0)
        // Zeroing the group's count brings the total to 0, and deleting it makes
        // getConversationMessage answer null.
        js("LLCConversationListDAO", "zeroOutUnreadCountAndCancelNotifyMe", 1, 77)
        assertEquals(0.0, (js("LLCConversationListDAO", "getUnreadMessageCount") as Number).toDouble(), 0.0)
        js("LLCConversationListDAO", "deleteConversationMessage", 1, 77)
        assertNull(js("LLCConversationListDAO", "getConversationMessage", 1, 77))

        // the images and extras the UI keeps beside the messages
        js("LLCChatImageDAO", "saveChatImage", map("targetId" to 11002, "msgType" to 2, "messageIndex" to 3, "content" to "https://img/3.png"))
        // A display status of true is kept as showOrigin 1.
        js("LLCChatImageDAO", "updateChatImageDisplayStatus", 2, 11002, 3, true)
        val image = (js("LLCChatImageDAO", "getChatImageList", 2, 11002) as ReadableArray).getMap(0)
        assertEquals("https://img/3.png", image.getString("url"))
        assertEquals(1, image.getInt("showOrigin"))
        js("LLCChatMessageExtDAO", "updateExtJson", map("liked" to true), 2, 11002, 3, 1000)
        // Extras are kept per message index: 3 and 9 here. Loading with 0 and 5 returns the entry
        // for 3 but not for 9.
        js("LLCChatMessageExtDAO", "updateExtJson", map("liked" to false), 2, 11002, 9, 1000)
        val extras = js("LLCChatMessageExtDAO", "loadExtJson", 2, 11002, 0, 5) as ReadableMap
        assertTrue(extras.getMap("3").getBoolean("liked"))
        assertTrue(!extras.hasKey("9"))

        js("LLCChatMessageStorageManager", "destroyChatMessage", 11002, 2)
        // Deleting runs in the background, so the count is polled down to 0.
        await("the conversation's messages gone") { (js("LLCChatMessageStorageManager", "readChatMessageCount", 11002, 2) as Int) == 0 }
    }

    @Test
    fun friendRequestsUnreadCountsAndUsersAreKeptForTheUi() {
        startChat("env-ui-friends", 12001)
        // Requests are listed newest timestamp first: 12003 (timestamp 9) before 12002 (timestamp
        // 5). The status update therefore shows on index 1.
        js("LLCNewFriendReqDAO", "addOrUpdateNewFriendRecord", map("uid" to 12002, "nickname" to "Bo", "status" to 0, "timestamp" to 5))
        js("LLCNewFriendReqDAO", "addOrUpdateNewFriendRecord", map("uid" to 12003, "nickname" to "Cy", "status" to 0, "timestamp" to 9))
        js("LLCNewFriendReqDAO", "updateNewFriendRecordStatus", 12002, 1)
        val requests = js("LLCNewFriendReqDAO", "getNewFriendRecords") as ReadableArray
        assertEquals(listOf(12003.0, 12002.0), (0 until requests.size()).map { requests.getMap(it).getDouble("uid") })
        assertEquals(1, requests.getMap(1).getInt("status"))
        js("LLCNewFriendReqDAO", "deleteNewFriendRecord", 12003)
        assertEquals(1, (js("LLCNewFriendReqDAO", "getNewFriendRecords") as ReadableArray).size())

        // new-friend-request counts per requester, 0 standing for all
        js("LLCUnreadCountDAO", "increaseUnreadCount", 2, 0, 12002)
        // 12002 gets 2 and then 1 more, and 12003 is set to 4, so the count read under 0 is 2 + 1
        // + 4 = 7. Reading under 9, where nothing was added, gives 0.
        js("LLCUnreadCountDAO", "increaseUnreadCount", 1, 0, 12002)
        js("LLCUnreadCountDAO", "setUnreadCount", 4, 0, 12003)
        assertEquals(7, js("LLCUnreadCountDAO", "getUnreadCount", 0))
        assertEquals(0, js("LLCUnreadCountDAO", "getUnreadCount", 9))
        js("LLCUnreadCountDAO", "clearUnreadCount", 0)
        assertEquals(0, js("LLCUnreadCountDAO", "getUnreadCount", 0))

        // group members and users: kept unless older than what is stored; unknown users fetched from the server
        val member = map("userId" to 12004, "groupId" to 5, "nickname" to "Di", "timestamp" to 10)
        // Member and user are stored with timestamp 10. The user update with timestamp 1 is older
        // and is not kept, so both reads still give Di.
        js("LLCGroupMemberAndAvatarManager", "addOrUpdateGroupMemberAndUserInfo", member, map("userId" to 12004, "nickname" to "Di", "timestamp" to 10), false)
        js("LLCGroupMemberAndAvatarManager", "addOrUpdateUserInfo", map("userId" to 12004, "nickname" to "Old", "timestamp" to 1))
        assertEquals("Di", (js("LLCGroupMemberAndAvatarManager", "getUserInfoModel", 12004) as ReadableMap).getString("nickname"))
        assertEquals("Di", (js("LLCGroupMemberAndAvatarManager", "getGroupMemberInfoModel", 5, 12004) as ReadableMap).getString("nickname"))
        // Users fetched from this backend are named Player <uid>. 12006 was never stored or
        // fetched, so only two users come back, in the order asked.
        assertEquals(true, js("LLCGroupMemberAndAvatarManager", "requestUserInfos", array(12005, 0)))
        val users = js("LLCGroupMemberAndAvatarManager", "getUserInfoModels", array(12004, 12005, 12006)) as ReadableArray
        assertEquals(listOf("Di", "Player 12005"), (0 until users.size()).map { users.getMap(it).getString("nickname") })
    }

    @Test
    fun theUiLoadsServerDataThroughTheCacheAndSendsItsCalls() {
        startChat("env-ui-http", 13001)
        // A friend request to oneself, with uid equal to target_uid, is answered with code 2001.
        val friend = js("LLCHttpDataClient", "sendRequest", "/whmp/friend.sendRequest", map("uid" to 13001, "target_uid" to 13002)) as ReadableMap
        assertEquals(0, friend.getInt("code"))
        assertEquals(2001, (js("LLCHttpDataClient", "sendRequest", "/whmp/friend.sendRequest", map("uid" to 13001, "target_uid" to 13001)) as ReadableMap).getInt("code"))

        // The first load with true misses the cache and stores the answer, so the second one with
        // true hits. A load with false reports no hit.
        val first = js("LLCHttpCacheDataClient", "loadUserInfoBasic", 13002, true) as ReadableMap
        assertEquals(false, first.getBoolean("hitCache"))
        assertEquals("Player 13002", first.getMap("data").getString("nickname"))
        assertEquals(true, (js("LLCHttpCacheDataClient", "loadUserInfoBasic", 13002, true) as ReadableMap).getBoolean("hitCache"))
        assertEquals(false, (js("LLCHttpCacheDataClient", "loadUserInfoBasic", 13002, false) as ReadableMap).getBoolean("hitCache"))
        js("LLCHttpDataClient", "sendRequest", "/whmp/blacklist.add", map("uid" to 13001, "black_uid" to 13003))
        assertEquals(true, (js("LLCHttpCacheDataClient", "loadIsAddedToBlacklist", 13001, 13003, false) as ReadableMap).getMap("data").getBoolean("is_added"))
        js("LLCBlacklistManager", "updateBlacklist", true)
        // The blacklist refresh runs in the background, so the list is polled until it holds the
        // one uid added above.
        await("the blacklist") { (js("LLCBlacklistManager", "blacklist") as ReadableArray).size() == 1 }
        // the contacts the server lists become stored users
        js("LLCHttpDataClient", "sendRequest", "/whmp/friend.sendRequest", map("uid" to 13002, "target_uid" to 13001))
        // 13002 befriending 13001 puts 13002 in 13001's contact list. Storing it as a user follows
        // later, hence the wait.
        assertEquals(1, (js("LLCHttpCacheDataClient", "loadContactList", 0, false) as ReadableMap).getMap("data").getArray("list").size())
        await("the contact stored") { js("LLCGroupMemberAndAvatarManager", "getUserInfoModel", 13002) != null }

        // the UI's own cached calls: configured, loaded, read from the cache only, set, dropped
        assertEquals("rejected 1001", js("LLCHttpDataManager", "loadCache", "/whmp/user.getConfig", false, array(13001, 3)))
        // The config names the keys uid and version. The key values passed with later calls
        // (13001, 3) pick the one cache entry, and 60 comes back as expireAt.
        js("LLCHttpDataManager", "addCacheConfig", "/whmp/user.getConfig", 60, array("uid", "version"))
        js("LLCHttpDataClient", "sendRequest", "/whmp/user.setConfig", map("uid" to 13001, "config" to map("theme" to "dark")))
        val config = js("LLCHttpDataManager", "loadCache", "/whmp/user.getConfig", true, array(13001, 3)) as ReadableMap
        assertEquals("dark", config.getMap("data").getMap("config").getString("theme"))
        assertEquals(60, config.getInt("expireAt"))
        // loadFromCacheOnly answers from the stored entry without a request. setCacheData replaces
        // that entry's data, and after deleteCacheData the read gives null.
        assertEquals(3, (js("LLCHttpDataManager", "loadFromCacheOnly", "/whmp/user.getConfig", array(13001, 3)) as ReadableMap).getInt("version"))
        js("LLCHttpDataManager", "setCacheData", "/whmp/user.getConfig", map("version" to 4), array(13001, 3))
        assertEquals(4, (js("LLCHttpDataManager", "loadFromCacheOnly", "/whmp/user.getConfig", array(13001, 3)) as ReadableMap).getInt("version"))
        js("LLCHttpDataManager", "deleteCacheData", "/whmp/user.getConfig", array(13001, 3))
        assertNull(js("LLCHttpDataManager", "loadFromCacheOnly", "/whmp/user.getConfig", array(13001, 3)))

        // The UI and group view sizes come from the chat's configuration; the group position
        // echoes the groupId asked for.
        val ui = js("LLCUIConfigManager", "loadChatUIConfig") as ReadableMap
        assertEquals(640, ui.getInt("width"))
        assertEquals(480, (js("LLCUIConfigManager", "loadGroupViewConfig", 42) as ReadableMap).getInt("height"))
        assertEquals(42.0, (js("LLCUIConfigManager", "getGroupPosition", 42) as ReadableMap).getDouble("groupId"), 0.0)
    }

    @Test
    fun theImBrokerSendsPullsAndCountsForTheUiAndItsEventsReachTheUi() {
        startChat("env-ui-im", 14001)
        sendFromUi(14002, "one")
        sendFromUi(14002, "two")
        // Each send is expected to produce a CHAT_MESSAGE_STATE_CHANGED event, so at least two are
        // awaited across this test's contexts.
        await("both acknowledged") { emitted("LLCMsgQCallEvent").count { it.getInt("type") == MsgQEventCode.CHAT_MESSAGE_STATE_CHANGED } >= 2 }
        // the one written to logs in: the messages come in unread, the UI pages back through the history
        ChatRun.logIn(14002)
        // Once 14002 is logged in, both messages arrive unread; the count comes back as the double
        // 2.0.
        await("the unread messages") { js("LLCIMBroker", "getAllUnreadCount", false) == 2.0 }
        // Seen from 14002, the conversation's target is 14001. serverMsgId is passed as a double,
        // like any JS number.
        val history = js("LLCIMBroker", "pullMessageHistory", 14001, 2, map("serverMsgId" to 1e12)) as ReadableMap
        assertEquals(14001.0, history.getArray("keys").getMap(0).getDouble("targetId"), 0.0)
        assertEquals(2, js("LLCChatMessageStorageManager", "readChatMessageCount", 14001, 2))
        js("LLCIMBroker", "updateCurActiveMsgStorageKey", 14001, 2)
        js("LLCIMBroker", "pullRecentChatMessages", 14001, 2)
        js("LLCIMBroker", "clearCurActiveMsgStorageKey")
        // A type broadcast through LLCMsgQ comes back to JS as the latest LLCMsgQCallEvent with
        // that type.
        js("LLCMsgQ", "broadcast", 99, map("x" to 1))
        assertEquals(99, emitted("LLCMsgQCallEvent").last().getInt("type"))
    }

    @Test
    fun theUiUtilitiesAnswerFromTheChat() {
        // ChatRun.host builds a Host that forwards its lifecycle to the chat. The clipboard,
        // dialog and picker checks below need that activity.
        val activity = ChatRun.host()
        startChat("env-ui-utils", 15001, activity)
        assertEquals("ni hao", js("LLCUtils", "pinyin", "你好"))
        // Each character of a shielded word becomes one asterisk: spam gives 4 and BadWord gives
        // 7.
        assertEquals("no **** here, *******!", js("LLCUtils", "replaceShieldeWords", "no spam here, BadWord!"))
        // The trailing NUL characters are dropped before the text reaches the clipboard.
        js("LLCUtils", "copyToClipboard", "hello\u0000\u0000")
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("hello", clipboard.primaryClip!!.getItemAt(0).text)
        js("LLCUtils", "setAppConfig", 3)
        assertEquals(3, js("LLCUtils", "getAppConfig"))
        js("LLCUtils", "notifyUserAvatarClicked", 15002)
        js("LLCUtils", "notifySendGiftClickedInChannel", 7, 2)
        // Both notifications reach the game asynchronously, so both are awaited before their
        // values are read.
        await("the game told") { toTheGame("user_avatar_clicked").isNotEmpty() && toTheGame("send_gift_clicked").isNotEmpty() }
        assertEquals(15002L, toTheGame("user_avatar_clicked").last().getLong("uid"))
        assertEquals(2, toTheGame("send_gift_clicked").last().getInt("channel_type"))
        assertEquals(0, js("LLCUtils", "getUnreadGiftCount"))

        // Constants are not a method, so they are read from the module's constants map directly
        // instead of through js.
        assertEquals("/whmp/friend.list", (modules().first { it.name == "LLCConstants" } as RNConstants).constants["ApiURLContactList"])
        assertEquals("landscape", js("LLCOrientation", "orientation"))
        assertEquals(15001.0, (js("LLCUserSession", "userInfo") as ReadableMap).getDouble("uid"), 0.0)
        core("nativeCallbackAddChatSelectCommand", """{"id":"roll","command_str":"/roll"}""".toByteArray())
        // The command added through the IM core's callback is the only one the UI lists.
        assertEquals(1, (js("LLCChatSelectCommandManager", "commands") as ReadableArray).size())
        js("LLCReportManager", "insertReport", map("type" to "message", "target" to 15002))

        // the input dialog: shown over the chat, what is typed goes to the UI
        js("LLCInputDialogManager", "show", "Say", "Type here", false)
        // The dialog is shown asynchronously, so the latest dialog is polled.
        await("the input dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val field = ShadowDialog.getLatestDialog().findViewById<android.widget.EditText>(R.id.lilithchat_sdk_inputdialog_edittext)
        assertEquals("Type here", field.hint)
        field.setText("typed")
        // Setting the text emits textChanged carrying the text, and the send button emits send.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.lilithchat_sdk_inputdialog_send).performClick()
        val events = emitted("LLCInputDialogEvent").map { it.getString("event") }
        assertTrue(events.toString(), events.containsAll(listOf("textChanged", "send")))
        assertEquals("typed", emitted("LLCInputDialogEvent").last { it.getString("event") == "textChanged" }.getString("text"))
        js("LLCInputDialogManager", "dismiss")
        await("the dialog gone") { !ShadowDialog.getLatestDialog().isShowing }

        // the UI asks the native side to open the image picker (with the photos' permission granted)
        shadowOf(activity.application).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES)
        // The media permission is granted first. broadcastNative with OPEN_IMAGE_PICKER and no
        // data is then expected to start ImagePickerActivity from the host.
        js("LLCMsgQ", "broadcastNative", MsgQEventCode.OPEN_IMAGE_PICKER, null)
        await("the picker") { shadowOf(activity).peekNextStartedActivity()?.component?.className == ImagePickerActivity::class.java.name }

        // the UI closes itself
        core("nativeCallbackStartLilithChatUI", 1, """{"target_id":15002}""")
        // The UI opened by the IM core is closed by LLCUtils.closeUI alone, without a core call.
        await("the chat UI") { js("LLCUtils", "isRootViewVisible") == true }
        assertTrue((js("LLCViewEvent", "getContainerSize") as ReadableMap).hasKey("width"))
        js("LLCUtils", "closeUI")
        await("the chat UI closed") { js("LLCUtils", "isRootViewVisible") == false }
    }

    @Test
    fun aUserWhoSendsTooFastPassesACaptchaBeforeSendingAgain() {
        val activity = ChatRun.host()
        startChat("env-ui-captcha", 16001, activity)
        assertEquals(false, js("LLCUserSession", "shouldTriggerCaptcha"))
        // Six sends from the UI in a row make shouldTriggerCaptcha turn true.
        repeat(6) { sendFromUi(16002, "msg $it") }
        await("the captcha asked") { js("LLCUserSession", "shouldTriggerCaptcha") == true }
        assertEquals(true, js("LLCUserSession", "startVerifyService", 16001))
        await("the captcha shown") { ShadowDialog.getLatestDialog() is CaptchaDialog && ShadowDialog.getLatestDialog().isShowing }
        // the captcha page reports the solved captcha
        (ShadowDialog.getLatestDialog() as CaptchaDialog).deliverResult(JSONObject().put("ret", 0).put("ticket", "t-1").put("randstr", "r-1"))
        // A result with ret 0, a ticket and a randstr is delivered as the captcha page reports it.
        // The chat then emits RECEIVED_CAPTCHA_STATUS with success true and clears the trigger.
        await("the captcha passed") { emitted("LLCMsgQCallEvent").any { it.getInt("type") == MsgQEventCode.RECEIVED_CAPTCHA_STATUS } }
        assertTrue(emitted("LLCMsgQCallEvent").last { it.getInt("type") == MsgQEventCode.RECEIVED_CAPTCHA_STATUS }.getMap("data").getBoolean("success"))
        assertEquals(false, js("LLCUserSession", "shouldTriggerCaptcha"))
        assertTrue(ChatRun.record.readLines().any { it.startsWith("answer") && it.contains("\"result\":30001") })
    }

    @Test
    fun aVoiceMessageIsRecordedSentDownloadedAndPlayedBack() {
        val activity = ChatRun.host()
        // The voice device is installed before the chat starts and its sample count is reset to 0.
        // Recording also needs the audio permission granted below.
        ChatRun.installVoiceDevice(activity)
        shadowOf(activity.application).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        startChat("env-ui-voice", 17001, activity)
        js("LLCIMBroker", "updateCurActiveMsgStorageKey", 17002, 2)
        js("LLCAudioRecordManager", "startAudioRecording")
        await("the recording") { activity.findViewById<android.view.View>(R.id.lilithchat_sdk_voice_record_volume)?.isShown == true }
        // 16000 samples at 8000 a second make two seconds. The source gives no more after that, so
        // the recording is ended once it is full.
        await("two seconds recorded") { ChatRun.voiceSamples == 16000 }
        js("LLCAudioRecordManager", "endAudioRecording", true)
        // the recording goes up to the chat server's storage and out as a voice message with its length
        await("the voice message sent") { ChatRun.record.readLines().any { it.startsWith("sendChatMessage") && it.contains("\"content_type\":2") } }
        // The message's JSON follows the first ", " on the last sendChatMessage line.
        val sent = JSONObject(ChatRun.record.readLines().last { it.startsWith("sendChatMessage") }.substringAfter(", "))
        val url = sent.getString("content")
        assertTrue(url, url.startsWith(backend.baseUrl() + "/oss/voice/17001/"))
        // The two recorded seconds come out as duration 2.
        assertEquals(2, JSONObject(sent.getString("ext_content")).getInt("duration"))

        // the one it was sent to plays it: downloaded into the voice cache, then played
        ChatRun.logIn(17002)
        // As 14002 did above, the recipient logs in here, then plays the message whose content is
        // the uploaded URL.
        js("LLCAudioRecordManager", "playVoice", map("content" to url, "contentType" to 2, "msgType" to 2, "targetId" to 17001, "uid" to 17001))
        await("the voice playing") { js("LLCAudioRecordManager", "isVoicePlaying") == true }
        val cached = java.io.File(sh.lilith.lilithchat.pages.chat.voice.VoiceDownloader.getCacheFilePath(activity, url))
        // "#!AMR\n" is the AMR file header, so the voice cache holds the downloaded file that the
        // player measures by its frames.
        assertEquals("#!AMR\n", String(cached.readBytes().copyOf(6)))
        js("LLCAudioRecordManager", "stopVoice")
        await("the voice stopped") { js("LLCAudioRecordManager", "isVoicePlaying") == false }
    }
}

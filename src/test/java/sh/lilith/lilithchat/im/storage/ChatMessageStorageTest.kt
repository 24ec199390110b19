/*
 * Drives the chat's message storage manager, which answers through callbacks, against a
 * Robolectric SQLite database opened for user 7 before each test. The await helper turns each
 * callback into a blocking result, so saves, counts and pages can be asserted in sequence. page
 * collects the messages handed to onMessage and finishes when onPage arrives. The tests cover
 * counting, reading a page from the end or around an anchor, the partition bookkeeping in
 * chat_msg_table_info, deleting a session, and equals against null or another type.
 */
package sh.lilith.lilithchat.im.storage

import android.app.Application
import com.activeandroid.ActiveAndroid
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import sh.lilith.WAIT_MILLIS
import sh.lilith.lilithchat.common.db.UserDatabase
import sh.lilith.lilithchat.pojo.ChatMessage

/** The chat's message storage: the manager over the database storage and its SQLite partition tables. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatMessageStorageTest {
    private val storage = ChatMessageStorageManagerCompat.getInstance()

    /**
     * Waits at most WAIT_MILLIS for the callback to fire once and fails the test on timeout. The
     * latch's countDown and await make a result written on the storage's thread visible here. A
     * null result is returned through the unchecked cast, so callers that may get null declare T
     * as ChatMessage?.
     */
    private fun <T> await(block: ((T) -> Unit) -> Unit): T {
        val latch = CountDownLatch(1)
        var result: T? = null
        block { result = it; latch.countDown() }
        assertTrue(latch.await(WAIT_MILLIS, TimeUnit.MILLISECONDS))
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    private fun count(key: MsgStorageKey): Int = await { done -> storage.countMessages(key) { done(it) } }

    // the range the game's message-list call asks for: the last `count` messages
    private fun lastPage(key: MsgStorageKey, count: Int) = page(key, storage.indexFactory.createIndex(1, 0, 0, 1 - count), count)

    // `count` messages from `before` messages ahead of the anchor on
    private fun pageAround(key: MsgStorageKey, anchor: ChatMessage, before: Int, count: Int) =
        page(key, storage.indexFactory.createFlaggedIndex(anchor.messageIndex.indexValue, 1, -before), count)

    /**
     * Asks for count messages from start onward. Each delivered message is appended, and onPage
     * completes the await with the list, so the page holds whatever arrived before the page
     * callback.
     */
    private fun page(key: MsgStorageKey, start: IChatMessageIndex, count: Int): List<ChatMessage> = await { done ->
        val page = mutableListOf<ChatMessage>()
        storage.queryMessages(key, storage.rangeFactory.createRangeByCount(start, count),
            object : IChatMessageStorageReadable.ReadCallback {
                override fun onMessage(message: ChatMessage) { page.add(message) }
                override fun onPage(count: Int, first: ChatMessage?, last: ChatMessage?,
                                    position: IChatMessageStorageReadable.ChatMessagePagePosition?) = done(page)
            })
    }

    /**
     * Builds an unsaved text message from uid 7 in the conversation the key names. The stored copy
     * that saveMessage returns carries the messageIndex the paging tests anchor on.
     */
    private fun message(key: MsgStorageKey, text: String, time: Long) = ChatMessage().apply {
        msgType = key.msgType; targetId = key.targetId; uid = 7; content = text; timestamp = time
        setMessageContentType(ChatMessage.FLAG_TYPE_TEXT)
    }

    @Before
    fun openTheUsersDatabase() {
        val context = RuntimeEnvironment.getApplication()
        // The user's database is opened first, then the manager is initialised for the same uid 7
        // that message() stamps on every message.
        UserDatabase.open(context, 7, "env1")
        storage.init(context, 7)
    }

    @Test
    fun savedMessagesAreCountedReadBackInOrderAndDeletedWithTheirConversation() {
        val key = MsgStorageKey.of(ChatMessage.MSG_TYPE_FRIEND_CHAT, 42)
        val other = MsgStorageKey.of(ChatMessage.MSG_TYPE_GROUP_CHAT, 42)
        // One day in milliseconds, 86,400,000, so the five times fall on days 1000, 1001, 1040,
        // 1041 and 1042 after the epoch.
        val day = 24 * 3600 * 1000L
        // five messages over two months: two partition tables
        val times = listOf(1_000 * day, 1_001 * day, 1_040 * day, 1_041 * day, 1_042 * day)
        for ((i, t) in times.withIndex()) {
            val stored: ChatMessage? = await { done -> storage.saveMessage(message(key, "m$i", t)) { done(it) } }
            assertEquals(2, stored!!.messageIndex.type)
        }
        // A group-chat message with the same target id 42 shows that counts, pages and deletion
        // are keyed by message type as well as target id.
        await<ChatMessage?> { done -> storage.saveMessage(message(other, "elsewhere", 1_000 * day)) { done(it) } }

        assertEquals(5, count(key))
        // The last 3 of 5 are m2 to m4 in ascending order, read across both tables. Asking for 20
        // returns only the 5 that exist.
        assertEquals(listOf("m2", "m3", "m4"), lastPage(key, 3).map { it.content })
        assertEquals(listOf("m0", "m1", "m2", "m3", "m4"), lastPage(key, 20).map { it.content })
        // Two info rows for this conversation confirm that the five messages were split over two
        // partition tables.
        ActiveAndroid.getDatabase().rawQuery("SELECT count(*) FROM chat_msg_table_info WHERE target_id=42 AND msg_type=2", null).use {
            it.moveToFirst(); assertEquals(2, it.getInt(0))
        }

        // deleteSession takes no callback. The count that follows already sees zero, while the
        // group chat's single message survives.
        storage.deleteSession(key)
        assertEquals(0, count(key))
        assertEquals(1, count(other))
    }

    @Test
    fun aPageAroundAMessageHoldsTheMessagesOnBothSidesOfIt() {
        val key = MsgStorageKey.of(ChatMessage.MSG_TYPE_FRIEND_CHAT, 43)
        val stored = (0 until 5).map { i ->
            await<ChatMessage?> { done -> storage.saveMessage(message(key, "m$i", 1_000_000L + i)) { done(it) } }!!
        }

        // With stored[2] as anchor and 1 message before it, three messages give m1 to m3, and four
        // reach m4. The page therefore starts one before the anchor and runs forward.
        assertEquals(listOf("m1", "m2", "m3"), pageAround(key, stored[2], 1, 3).map { it.content })
        assertEquals(listOf("m1", "m2", "m3", "m4"), pageAround(key, stored[2], 1, 4).map { it.content })
    }

    @Test
    fun aMessageEqualsNeitherNothingNorAnotherKindOfObject() {
        val message = message(MsgStorageKey.of(ChatMessage.MSG_TYPE_FRIEND_CHAT, 44), "m", 1L)
        // equals must return false, not throw, for null and for an object of another class.
        assertFalse(message.equals(null))
        assertFalse(message.equals("m"))
    }
}

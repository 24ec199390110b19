/*
 * Keeps one conversation_message row per chat type and target, with the target stored in the
 * sender_id column. Lookups and deletes match on msg_type and sender_id. Each field update builds
 * ContentValues and hands them to a shared update helper, and reads go through a shared query
 * sorted newest first. Every path checks that ActiveAndroid's cache is initialised, so before a
 * database is open, updates and deletes do nothing, insert and addOrUpdate give false, and reads
 * give an empty list or null.
 */
package sh.lilith.lilithchat.common.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;

import java.util.ArrayList;
import java.util.List;

import sh.lilith.lilithchat.pojo.ConversationMessage;

/** The conversation list of the user's database (conversation_message rows, one per chat type and target). */
public class ConversationDao {
    private static final String TABLE = "conversation_message";

    public static ConversationMessage findConversation(int msgType, long targetId) {
        // targetId is matched against sender_id; if several rows share a type and target, the
        // newest by timestamp is returned.
        List<ConversationMessage> list = query("msg_type=? AND sender_id=?", new String[]{String.valueOf(msgType), String.valueOf(targetId)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** The newest conversation first; none before a user's database is open. */
    public static List<ConversationMessage> getAllConversations() {
        return query(null, null);
    }

    public static void updateConversationInfo(int msgType, long targetId, String name, String avatarUrl) {
        ContentValues values = new ContentValues();
        values.put("sender_name", name);
        values.put("avatar_url", avatarUrl);
        update(msgType, targetId, values);
    }

    public static void updateConversationTitle(int msgType, long targetId, String title) {
        ContentValues values = new ContentValues();
        values.put("sender_name", title);
        update(msgType, targetId, values);
    }

    /** Adds the conversation when there is none of its type and target yet; false when there is. */
    public static boolean insert(ConversationMessage conversation) {
        // The duplicate check runs before saving, so two calls with the same type and target store
        // one row, and the second call returns false.
        if (!Cache.isInitialized() || findConversation(conversation.msgType, conversation.senderId) != null) {
            return false;
        }
        conversation.save();
        return true;
    }

    /** Stores the conversation as the UI gives it, its unread messages read when asked. */
    public static boolean addOrUpdate(ConversationMessage conversation, boolean clearUnreadCount) {
        if (!Cache.isInitialized()) {
            return false;
        }
        // The field is cleared on the model before saving, so the caller's object also shows zero
        // unread afterwards.
        if (clearUnreadCount) {
            conversation.unreadCount = 0;
        }
        // Success is read as save giving back a non-null id.
        return conversation.save() != null;
    }

    public static void delete(int msgType, long targetId) {
        if (Cache.isInitialized()) {
            ActiveAndroid.getDatabase().delete(TABLE, "msg_type=? AND sender_id=?",
                    new String[]{String.valueOf(msgType), String.valueOf(targetId)});
        }
    }

    public static void updateAvatar(int msgType, long targetId, String avatarUrl) {
        ContentValues values = new ContentValues();
        values.put("avatar_url", avatarUrl);
        update(msgType, targetId, values);
    }

    public static void updateNotifyMeIndexList(int msgType, long targetId, String indexList) {
        ContentValues values = new ContentValues();
        values.put("notify_msg_index_list", indexList);
        update(msgType, targetId, values);
    }

    /** Whether its messages are received without a notice (stored 0, muted) or with one (1). */
    public static void updateRecvSetting(int msgType, long targetId, boolean silent) {
        ContentValues values = new ContentValues();
        // Muted is stored as 0 and notified as 1, the reverse of the silent flag: a silent value
        // of true writes 0.
        values.put("recv_msg_setting", silent ? 0 : 1);
        update(msgType, targetId, values);
    }

    public static void updateStickyState(int msgType, long targetId, boolean sticky) {
        ContentValues values = new ContentValues();
        values.put("is_sticky", sticky);
        update(msgType, targetId, values);
    }

    public static void updateTimestamp(int msgType, long targetId, long timestamp) {
        ContentValues values = new ContentValues();
        values.put("timestamp", timestamp);
        update(msgType, targetId, values);
    }

    /** The conversation is read: no unread messages, no message that mentions the user waiting. */
    public static void zeroOutUnreadCountAndCancelNotifyMe(int msgType, long targetId) {
        ContentValues values = new ContentValues();
        values.put("unread_count", 0);
        values.put("notify_me", false);
        // -1 and an empty list mark that no message mentioning the user is waiting, matching the
        // zero unread count.
        values.put("notify_msg_index", -1);
        values.put("notify_msg_index_list", "");
        update(msgType, targetId, values);
    }

    /**
     * Shared by every field update; when no row matches the type and target, nothing changes and
     * no row is created.
     */
    private static void update(int msgType, long targetId, ContentValues values) {
        if (Cache.isInitialized()) {
            ActiveAndroid.getDatabase().update(TABLE, values, "msg_type=? AND sender_id=?",
                    new String[]{String.valueOf(msgType), String.valueOf(targetId)});
        }
    }

    private static List<ConversationMessage> query(String selection, String[] args) {
        List<ConversationMessage> list = new ArrayList<>();
        if (!Cache.isInitialized()) {
            return list;
        }
        // Sorted by timestamp descending, so the newest conversation comes first in every list and
        // in findConversation.
        Cursor cursor = ActiveAndroid.getDatabase().query(TABLE, null, selection, args, null, null, "timestamp DESC");
        try {
            while (cursor.moveToNext()) {
                ConversationMessage message = new ConversationMessage();
                message.loadFromCursor(cursor);
                list.add(message);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}

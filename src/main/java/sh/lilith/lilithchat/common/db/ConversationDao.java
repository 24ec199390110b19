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

/*
 * Stores and loads the per-message JSON of a conversation in chat_message_ext. update saves a
 * ChatMessageExt model, delete drops a conversation's rows, and load parses the rows of an index
 * range into JSON objects. Each method checks that ActiveAndroid's cache is initialised first, so
 * before that nothing is written and load returns an empty map.
 */
package sh.lilith.lilithchat.common.db;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import sh.lilith.lilithchat.pojo.ChatMessageExt;

/** The JSON the UI keeps beside its messages (chat_message_ext rows). */
public class ChatMessageExtDao {
    public static void update(ChatMessageExt ext) {
        if (Cache.isInitialized()) {
            ext.save();
        }
    }

    public static void delete(int msgType, long targetId) {
        if (Cache.isInitialized()) {
            ActiveAndroid.getDatabase().delete("chat_message_ext", "msg_type=? AND target_id=?",
                    new String[]{String.valueOf(msgType), String.valueOf(targetId)});
        }
    }

    /** The JSON of the conversation's messages from beginIndex to endIndex (both included), by message index. */
    public static Map<Integer, JSONObject> load(int msgType, long targetId, int beginIndex, int endIndex) {
        // A LinkedHashMap keeps the query's msg_index order: a range of 10 to 12 gives at most the
        // keys 10, 11 and 12, in that order.
        Map<Integer, JSONObject> result = new LinkedHashMap<>();
        if (!Cache.isInitialized()) {
            return result;
        }
        Cursor cursor = ActiveAndroid.getDatabase().query("chat_message_ext", null,
                "msg_type=? AND target_id=? AND msg_index>=? AND msg_index<=?", new String[]{String.valueOf(msgType),
                        String.valueOf(targetId), String.valueOf(beginIndex), String.valueOf(endIndex)}, null, null, "msg_index");
        try {
            while (cursor.moveToNext()) {
                ChatMessageExt ext = new ChatMessageExt();
                ext.loadFromCursor(cursor);
                try {
                    // A null extJson makes the JSONObject constructor throw NullPointerException,
                    // which is why both exceptions are caught here.
                    result.put(ext.msgIndex, new JSONObject(ext.extJson));
                } catch (JSONException | NullPointerException e) {
                    // a row without JSON is left out
                }
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}

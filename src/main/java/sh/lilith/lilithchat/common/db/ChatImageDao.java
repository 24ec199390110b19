/*
 * Reads and writes chat_image rows through ActiveAndroid. save builds a ChatImage model from a
 * message and stores it. The deletes, the display-flag update and the queries go to the SQLite
 * database directly, keyed by message type, target and message index. Each method first checks
 * that ActiveAndroid's cache is initialised, so before that, writes do nothing and reads give an
 * empty list or null.
 */
package sh.lilith.lilithchat.common.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;

import java.util.ArrayList;
import java.util.List;

import sh.lilith.lilithchat.pojo.ChatImage;
import sh.lilith.lilithchat.pojo.ChatMessage;

/** The images of the user's conversations (chat_image rows), each tied to its message by the message's index. */
public class ChatImageDao {
    public static void save(ChatMessage message, String url) {
        // A message without an index cannot be tied to a row, so it is not stored.
        if (!Cache.isInitialized() || message.getMessageIndex() == null) {
            return;
        }
        ChatImage image = new ChatImage();
        image.msgType = message.msgType;
        image.targetId = message.targetId;
        image.bindStorageMessage(message.getMessageIndex());
        image.url = url;
        image.timestamp = message.timestamp;
        image.save();
    }

    /** A picture message the UI keeps as its conversation's image, at its content's address. */
    public static void save(ChatMessage message) {
        save(message, message.content);
    }

    public static void delete(int msgType, long targetId) {
        if (Cache.isInitialized()) {
            ActiveAndroid.getDatabase().delete("chat_image", "msg_type=? AND target_id=?", new String[]{
                    String.valueOf(msgType), String.valueOf(targetId)});
        }
    }

    public static ChatImage getChatImage(int msgType, long targetId, int msgIndex) {
        List<ChatImage> images = query("msg_type=? AND target_id=? AND msg_index=?", new String[]{
                String.valueOf(msgType), String.valueOf(targetId), String.valueOf(msgIndex)});
        // Only the first row by index is returned, or null when none matches.
        return images.isEmpty() ? null : images.get(0);
    }

    /** The conversation's images in the order of their messages. */
    public static List<ChatImage> getChatImageList(int msgType, long targetId) {
        return query("msg_type=? AND target_id=?", new String[]{String.valueOf(msgType), String.valueOf(targetId)});
    }

    /** Whether the image was shown in its original size. */
    public static void updateDisplayStatus(int msgType, double targetId, int msgIndex, boolean displayed) {
        if (Cache.isInitialized()) {
            ContentValues values = new ContentValues();
            values.put("show_origin", displayed ? 1 : 0);
            // The double target is cast to long before it becomes text, so 12345.0 becomes "12345"
            // and matches the stored value; String.valueOf of the double itself would give
            // "12345.0".
            ActiveAndroid.getDatabase().update("chat_image", values, "msg_type=? AND target_id=? AND msg_index=?", new String[]{
                    String.valueOf(msgType), String.valueOf((long) targetId), String.valueOf(msgIndex)});
        }
    }

    private static List<ChatImage> query(String selection, String[] args) {
        List<ChatImage> list = new ArrayList<>();
        if (!Cache.isInitialized()) {
            return list;
        }
        // Rows are sorted by msg_index ascending, which gives the list its message order; the
        // cursor is closed in finally even when a row fails to load.
        Cursor cursor = ActiveAndroid.getDatabase().query("chat_image", null, selection, args, null, null, "msg_index");
        try {
            while (cursor.moveToNext()) {
                ChatImage image = new ChatImage();
                image.loadFromCursor(cursor);
                list.add(image);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public static void delete(ChatMessage message) {
        if (!Cache.isInitialized() || message.getMessageIndex() == null) {
            return;
        }
        // Only the row at this message's index is removed; the conversation's other images stay.
        ActiveAndroid.getDatabase().delete("chat_image", "msg_type=? AND target_id=? AND msg_index=?", new String[]{
                String.valueOf(message.msgType), String.valueOf(message.targetId), String.valueOf(message.getMessageIndex().getIndex())});
    }
}

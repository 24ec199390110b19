package sh.lilith.lilithchat.common.db;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;

import sh.lilith.lilithchat.pojo.ShareMessage;

/** The read state of the game's share cards in the chat (share_messages2 rows, one per share id and type). */
public class ShareMessageDao {
    /** The stored read state of a share card, or null. */
    public static ShareMessage getShareMessage(long shareId, int type) {
        if (!Cache.isInitialized()) {
            return null;
        }
        Cursor cursor = ActiveAndroid.getDatabase().query("share_messages2", null, "share_id=? AND type=?",
                new String[]{String.valueOf(shareId), String.valueOf(type)}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ShareMessage message = new ShareMessage();
            message.loadFromCursor(cursor);
            return message;
        } finally {
            cursor.close();
        }
    }

    /** The share cards of a type not read yet. */
    public static int countUnread(int type) {
        if (!Cache.isInitialized()) {
            return 0;
        }
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery("SELECT COUNT(*) FROM share_messages2 WHERE type=? AND state=0",
                new String[]{String.valueOf(type)});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public static void updateReadState(long shareId, int type, int state) {
        if (!Cache.isInitialized()) {
            return;
        }
        ShareMessage message = new ShareMessage();
        message.shareMessageId = shareId;
        message.type = type;
        message.state = state;
        message.timestamp = System.currentTimeMillis();
        message.save();
    }
}

package sh.lilith.lilithchat.common.db;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;

import sh.lilith.lilithchat.pojo.UnreadCount;
import sh.lilith.lilithchat.pojo.UnreadCount.UnreadCountType;

/**
 * The user's unread counts that are no messages (unread_count rows: a type, such as new friend requests,
 * and the item counted, such as the user who asked). Item 0 stands for all items of the type.
 */
public class UnreadCountDao {
    private static final String TABLE = "unread_count";

    public static int getCount(UnreadCountType type, long itemId) {
        if (!Cache.isInitialized()) {
            return 0;
        }
        String[] args = itemId == 0 ? new String[]{String.valueOf(type.getValue())}
                : new String[]{String.valueOf(type.getValue()), String.valueOf(itemId)};
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery("SELECT SUM(count_num) FROM " + TABLE + " WHERE type=?"
                + (itemId == 0 ? "" : " AND item_id=?"), args);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public static void setCount(UnreadCountType type, long itemId, int count) {
        if (!Cache.isInitialized()) {
            return;
        }
        UnreadCount row = new UnreadCount();
        row.type = type.getValue();
        row.itemId = itemId;
        row.count_num = count;
        row.save();
    }

    public static void increaseCount(UnreadCountType type, long itemId, int count) {
        setCount(type, itemId, getCount(type, itemId) + count);
    }

    public static void clearCount(UnreadCountType type, long itemId) {
        if (!Cache.isInitialized()) {
            return;
        }
        if (itemId == 0) {
            ActiveAndroid.getDatabase().delete(TABLE, "type=?", new String[]{String.valueOf(type.getValue())});
        } else {
            ActiveAndroid.getDatabase().delete(TABLE, "type=? AND item_id=?", new String[]{String.valueOf(type.getValue()), String.valueOf(itemId)});
        }
    }
}

/*
 * Stores and reads the friend requests the user received, keyed by the sender's uid. Writes are
 * skipped while no user database is open (Cache not initialized), so calls made then are lost
 * without an error. findAll returns an empty list in that case through TableHelper.
 */
package sh.lilith.lilithchat.common.db;

import android.content.ContentValues;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;

import java.util.List;

import sh.lilith.lilithchat.pojo.NewFriendReq;

/** The friend requests the user received (new_friend_req rows), newest first. */
public class NewFriendReqDao {
    static final String TABLE = "new_friend_req";

    public static void save(NewFriendReq request) {
        if (Cache.isInitialized()) {
            request.save();
        }
    }

    public static void deleteById(long uid) {
        if (Cache.isInitialized()) {
            ActiveAndroid.getDatabase().delete(TABLE, "uid=?", new String[]{String.valueOf(uid)});
        }
    }

    public static List<NewFriendReq> findAll() {
        return TableHelper.queryAll(TABLE, NewFriendReq.class, "timestamp DESC");
    }

    public static void updateStatus(long uid, int status) {
        if (Cache.isInitialized()) {
            ContentValues values = new ContentValues();
            values.put("status", status);
            // Every row with this uid gets the new status; when no row has the uid, nothing
            // changes and no row is inserted.
            ActiveAndroid.getDatabase().update(TABLE, values, "uid=?", new String[]{String.valueOf(uid)});
        }
    }
}

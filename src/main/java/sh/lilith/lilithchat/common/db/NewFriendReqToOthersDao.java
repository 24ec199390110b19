/*
 * Stores and reads the friend requests the user sent, keyed by the receiving user's to_uid, in the
 * same way as the received ones: writes do nothing while no user database is open, and findAll
 * then returns an empty list.
 */
package sh.lilith.lilithchat.common.db;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;

import java.util.List;

import sh.lilith.lilithchat.pojo.NewFriendReqToOthers;

/** The friend requests the user sent (new_friend_req_to_others rows), newest first. */
public class NewFriendReqToOthersDao {
    static final String TABLE = "new_friend_req_to_others";

    public static void save(NewFriendReqToOthers request) {
        if (Cache.isInitialized()) {
            request.save();
        }
    }

    public static void deleteById(long toUid) {
        if (Cache.isInitialized()) {
            ActiveAndroid.getDatabase().delete(TABLE, "to_uid=?", new String[]{String.valueOf(toUid)});
        }
    }

    public static List<NewFriendReqToOthers> findAll() {
        return TableHelper.queryAll(TABLE, NewFriendReqToOthers.class, "timestamp DESC");
    }
}

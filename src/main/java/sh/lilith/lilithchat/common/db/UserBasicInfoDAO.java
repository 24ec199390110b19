package sh.lilith.lilithchat.common.db;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sh.lilith.lilithchat.pojo.UserBasicInfo;

/** Other users' names and avatars, rows of user_basic_info2, kept in memory once read. */
public class UserBasicInfoDAO {
    private static final UserBasicInfoDAO INSTANCE = new UserBasicInfoDAO();
    private final Map<Long, UserBasicInfo> cache = new ConcurrentHashMap<>();

    public static UserBasicInfoDAO getInstance() {
        return INSTANCE;
    }

    /** The stored user, or null. */
    public UserBasicInfo getUserInfo(long userId) {
        UserBasicInfo info = cache.get(userId);
        if (info != null || !Cache.isInitialized()) {
            return info;
        }
        Cursor cursor = ActiveAndroid.getDatabase().query("user_basic_info2", null, "user_id=?",
                new String[]{String.valueOf(userId)}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                info = new UserBasicInfo();
                info.loadFromCursor(cursor);
                cache.put(userId, info);
            }
        } finally {
            cursor.close();
        }
        return info;
    }

    /** Forgets what was read, so the next reads see the current user's database. */
    public void reload() {
        cache.clear();
    }
}

package sh.lilith.lilithchat.common.db;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import sh.lilith.lilithchat.base.http.HttpCallbacks;
import sh.lilith.lilithchat.pojo.GroupMemberInfo;
import sh.lilith.lilithchat.pojo.UserBasicInfo;
import sh.lilith.lilithchat.service.request.WhmpApi;

/**
 * Other users' names and avatars, rows of user_basic_info2, kept in memory once read; the groups' members
 * (group_member_info2); profiles fetched from the chat server are stored here.
 */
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

    /** The user as its own row: saved over the stored one and read back from now on. */
    public void save(UserBasicInfo info) {
        if (!Cache.isInitialized()) {
            return;
        }
        info.save();
        cache.put(info.userId, info);
    }

    public UserBasicInfo getUserBasicInfo(long userId) {
        return getUserInfo(userId);
    }

    /** Keeps the user unless a newer one is stored (overwrite: whatever is stored). */
    public void addOrUpdateUserInfo(UserBasicInfo info) {
        addOrUpdate(info, false);
    }

    public void addOrUpdateGroupMemberAndUserInfo(GroupMemberInfo member, UserBasicInfo info, boolean overwrite) {
        addOrUpdateGroupMembersAndUserInfos(Collections.singletonList(member), Collections.singletonList(info), overwrite);
    }

    public void addOrUpdateGroupMembersAndUserInfos(List<GroupMemberInfo> members, List<UserBasicInfo> infos, boolean overwrite) {
        if (!Cache.isInitialized()) {
            return;
        }
        for (GroupMemberInfo member : members) {
            GroupMemberInfo stored = getGroupMemberInfo(member.groupId, member.userId);
            if (overwrite || stored == null || stored.timestamp <= member.timestamp) {
                member.save();
            }
        }
        for (UserBasicInfo info : infos) {
            addOrUpdate(info, overwrite);
        }
    }

    private void addOrUpdate(UserBasicInfo info, boolean overwrite) {
        UserBasicInfo stored = getUserInfo(info.userId);
        if (overwrite || stored == null || stored.timestamp <= info.timestamp) {
            save(info);
        }
    }

    /** A member of a group as stored, or null. */
    public GroupMemberInfo getGroupMemberInfo(long groupId, long userId) {
        if (!Cache.isInitialized()) {
            return null;
        }
        Cursor cursor = ActiveAndroid.getDatabase().query("group_member_info2", null, "group_id=? AND user_id=?",
                new String[]{String.valueOf(groupId), String.valueOf(userId)}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            GroupMemberInfo member = new GroupMemberInfo();
            member.loadFromCursor(cursor);
            return member;
        } finally {
            cursor.close();
        }
    }

    public interface UserInfoCallback {
        void onResult(UserBasicInfo result);
    }

    public interface RequestCallback {
        void onComplete();
    }

    /** Fetches the user's profile from the chat server and stores it; null when the server has none. */
    public void refreshUserInfo(final long userId, final UserInfoCallback callback) {
        WhmpApi.fetchUserProfile(userId, false, true, new HttpCallbacks.JsonCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject json, boolean fromCache, int statusCode, int errorCode, String errorMsg) {
                callback.onResult(json == null ? null : store(userId, json));
            }
        });
    }

    /** Fetches the profiles of the users (only the ones not stored unless force) and stores them. */
    public void requestUserInfos(List<UserBasicInfo> users, boolean force, final RequestCallback callback) {
        final List<Long> missing = new ArrayList<>();
        for (UserBasicInfo user : users) {
            if (force || getUserInfo(user.userId) == null) {
                missing.add(user.userId);
            }
        }
        if (missing.isEmpty()) {
            callback.onComplete();
            return;
        }
        final AtomicInteger left = new AtomicInteger(missing.size());
        for (final long userId : missing) {
            refreshUserInfo(userId, new UserInfoCallback() {
                @Override
                public void onResult(UserBasicInfo result) {
                    if (left.decrementAndGet() == 0) {
                        callback.onComplete();
                    }
                }
            });
        }
    }

    private UserBasicInfo store(long userId, JSONObject json) {
        UserBasicInfo info = new UserBasicInfo();
        info.userId = userId;
        info.nickname = json.optString("nickname");
        info.avatarUrl = json.optString("avatar_url");
        info.avatarFrameUrl = json.optString("avatar_frame_url");
        info.timestamp = System.currentTimeMillis();
        save(info);
        return info;
    }

    /** Forgets what was read, so the next reads see the current user's database. */
    public void reload() {
        cache.clear();
    }
}

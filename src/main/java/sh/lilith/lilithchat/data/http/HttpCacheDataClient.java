/*
 * Static front for cached chat-API calls. Each public loader picks one fixed CacheConfig and hands
 * its arguments, in that config's parameter order, to HttpCacheManager.load with cache-only off.
 * The manager answers from the cache when useCache is set and an unexpired answer exists;
 * otherwise it posts to the server and, when storeAnswer is true, keeps a good answer under a key
 * made of the path and the arguments. A separate set of configs, filled by addCacheConfig, serves
 * the get, set and delete helpers.
 */
package sh.lilith.lilithchat.data.http;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sh.lilith.lilithchat.account.AccountManager;
import sh.lilith.lilithchat.pojo.UserInfo;
import sh.lilith.lilithchat.util.net.cache.CacheConfig;
import sh.lilith.lilithchat.util.net.cache.ResponseCallback;

/**
 * The chat server's data that the UI loads through the cache (HttpCacheManager): each loader is a call of
 * the chat API (RNConstants' paths) cached for five minutes; the calls of the logged-in user carry its uid.
 * The UI may add configs of its own by path (addCacheConfig) and read, set or drop their entries.
 */
public class HttpCacheDataClient {
    /**
     * Seconds an answer stays valid; the manager stores its expiry as now plus 300 000 ms.
     */
    private static final int CACHE_TIME = 300;
    /**
     * Holds only the configs added through addCacheConfig, keyed by their path. The built-in
     * constants below are never put here, so getCacheConfig, deleteCacheData and setCacheData find
     * only added configs.
     */
    private static final Map<String, CacheConfig> configs = new ConcurrentHashMap<>();

    /**
     * Each config pairs a path with parameter names, and the manager matches the load arguments to
     * those names by position. A call's cache key is the path followed by "|" and each argument,
     * so getChatList(7) for user 42 is cached as "/whmp/user.getChatList|42|7", and a new version
     * misses the old entry.
     */
    private static final CacheConfig BLACKLIST = new CacheConfig("/whmp/blacklist.list", CACHE_TIME, "uid");
    private static final CacheConfig CHANNEL_INFO = new CacheConfig("/whmp/channel.info", CACHE_TIME, "channel_id");
    private static final CacheConfig CHANNEL_MEM_SETTINGS = new CacheConfig("/whmp/channel.memSettingList", CACHE_TIME, "uid", "group_id", "version");
    private static final CacheConfig CHAT_LIST = new CacheConfig("/whmp/user.getChatList", CACHE_TIME, "uid", "version");
    private static final CacheConfig CONFIG_INFO = new CacheConfig("/whmp/config.get", CACHE_TIME, "uid");
    private static final CacheConfig CONTACT_LIST = new CacheConfig("/whmp/friend.list", CACHE_TIME, "uid", "version");
    private static final CacheConfig GROUP_CONFIG = new CacheConfig("/whmp/group.config", CACHE_TIME, "group_id");
    private static final CacheConfig GROUP_INFO = new CacheConfig("/whmp/group.basicInfo", CACHE_TIME, "group_id");
    private static final CacheConfig GROUP_MEMBER = new CacheConfig("/whmp/group.memberInfo", CACHE_TIME, "group_id", "uid");
    private static final CacheConfig BLACKLIST_ADDED = new CacheConfig("/whmp/blacklist.isAdded", CACHE_TIME, "uid", "black_uid");
    private static final CacheConfig MULTI_INFO = new CacheConfig("/whmp/multiinfo.basicInfo", CACHE_TIME, "uids", "group_member_ids", "group_ids");
    private static final CacheConfig PERSONAL_PAGE = new CacheConfig("/whmp/personalPage.basicInfo", CACHE_TIME, "uid", "version");
    private static final CacheConfig USER_CONFIG = new CacheConfig("/whmp/user.getConfig", CACHE_TIME, "uid", "version");
    private static final CacheConfig FRIEND_SETTING = new CacheConfig("/whmp/user.friendSetting", CACHE_TIME, "uid", "friend_uid");
    private static final CacheConfig USER_INFO = new CacheConfig("/whmp/user.basicInfo", CACHE_TIME, "uid");
    private static final CacheConfig PERSONAL_PAGE_ROC = new CacheConfig("/whmp/user.personalPageRoc", CACHE_TIME, "uid", "version");

    /**
     * Replaces any config already added under the same key. The key doubles as the request path.
     */
    public static void addCacheConfig(String key, int cacheTime, String[] params) {
        configs.put(key, new CacheConfig(key, cacheTime, params));
    }

    public static CacheConfig getCacheConfig(String key) {
        return configs.get(key);
    }

    /**
     * Does nothing for an unknown key. The args must match, in order and value, those the entry
     * was stored with, since they make up its key.
     */
    public static void deleteCacheData(String key, Object[] args) {
        CacheConfig config = configs.get(key);
        if (config != null) {
            HttpCacheManager.getInstance().delete(config, args);
        }
    }

    /**
     * Ignores an unknown key or null data. The stored entry expires after the added config's own
     * cacheTime.
     */
    public static void setCacheData(String key, JSONObject data, Object[] args) {
        CacheConfig config = configs.get(key);
        if (config != null && data != null) {
            HttpCacheManager.getInstance().store(config, data, args);
        }
    }

    public static void getBlacklist(long uid, boolean useCache, ResponseCallback<JSONObject> callback) {
        load(BLACKLIST, useCache, true, callback, uid);
    }

    public static void getChannelInfo(long channelId, boolean useCache, ResponseCallback<JSONObject> callback) {
        load(CHANNEL_INFO, useCache, true, callback, channelId);
    }

    public static void getChannelMemSettingList(long groupId, long version, boolean useCache, ResponseCallback<JSONObject> callback) {
        // The logged-in user's uid comes first, matching the config's "uid", "group_id", "version"
        // order.
        load(CHANNEL_MEM_SETTINGS, useCache, true, callback, uid(), groupId, version);
    }

    public static void getChatList(long version, boolean useCache, ResponseCallback<JSONObject> callback) {
        load(CHAT_LIST, useCache, true, callback, uid(), version);
    }

    public static void getConfigInfo(boolean useCache, ResponseCallback<JSONObject> callback) {
        load(CONFIG_INFO, useCache, true, callback, uid());
    }

    public static void getContactList(long version, boolean useCache, boolean storeAnswer, ResponseCallback<JSONObject> callback) {
        // With storeAnswer false, a server answer is passed on without being cached.
        load(CONTACT_LIST, useCache, storeAnswer, callback, uid(), version);
    }

    public static void getGroupConfig(long groupId, boolean useCache, ResponseCallback<JSONObject> callback) {
        load(GROUP_CONFIG, useCache, true, callback, groupId);
    }

    public static void getGroupInfoBasic(long groupId, boolean useCache, ResponseCallback<JSONObject> callback) {
        load(GROUP_INFO, useCache, true, callback, groupId);
    }

    public static void getGroupMemberInfo(long groupId, long uid, boolean useCache, boolean storeAnswer, ResponseCallback<JSONObject> callback) {
        load(GROUP_MEMBER, useCache, storeAnswer, callback, groupId, uid);
    }

    public static void isAddedToBlacklist(long byUid, long uid, boolean useCache, ResponseCallback<JSONObject> callback) {
        // byUid fills "uid" and uid fills "black_uid".
        load(BLACKLIST_ADDED, useCache, true, callback, byUid, uid);
    }

    public static void getMutiBasicInfo(JSONArray userIds, JSONArray groupMemberIds, JSONArray groupIds, boolean useCache,
                                        boolean storeAnswer, ResponseCallback<JSONObject> callback) {
        // The three JSONArrays are sent as JSON values. Their text also forms the cache key, so
        // the same ids in another order count as another call.
        load(MULTI_INFO, useCache, storeAnswer, callback, userIds, groupMemberIds, groupIds);
    }

    public static void getPersonalPageBasic(long version, long uid, boolean useCache, ResponseCallback<JSONObject> callback) {
        // The arguments are passed as uid, version to follow the config's parameter order, not the
        // method's.
        load(PERSONAL_PAGE, useCache, true, callback, uid, version);
    }

    public static void getUserConfig(long version, boolean useCache, ResponseCallback<JSONObject> callback) {
        load(USER_CONFIG, useCache, true, callback, uid(), version);
    }

    public static void getUserFriendSetting(long uid, long friendUid, boolean useCache, ResponseCallback<JSONObject> callback) {
        load(FRIEND_SETTING, useCache, true, callback, uid, friendUid);
    }

    public static void getUserInfoBasic(long uid, boolean useCache, boolean storeAnswer, ResponseCallback<JSONObject> callback) {
        load(USER_INFO, useCache, storeAnswer, callback, uid);
    }

    public static void getUserPersonalPageRoc(long version, long uid, boolean useCache, ResponseCallback<JSONObject> callback) {
        // Swaps uid and version into the config's order, as getPersonalPageBasic does.
        load(PERSONAL_PAGE_ROC, useCache, true, callback, uid, version);
    }

    /**
     * Cache-only is always false here, so a cache miss always goes to the server.
     */
    private static void load(CacheConfig config, boolean useCache, boolean storeAnswer, ResponseCallback<JSONObject> callback, Object... args) {
        HttpCacheManager.getInstance().load(config, useCache, false, storeAnswer, callback, args);
    }

    /**
     * Gives 0 when no user is logged in, so those calls are sent and cached with uid 0.
     */
    private static long uid() {
        UserInfo user = AccountManager.getInstance().getCurrentUser();
        return user == null ? 0 : user.uid;
    }
}

/*
 * Wraps the chat server's read calls in a cache keyed by path plus arguments. Each fetch method
 * turns its id into JSON params and a key, then fetch either answers from UserDataCache or posts
 * through WhmpClient and stores a successful answer. The key args given to fetch must match those
 * later passed to getCached or invalidateCache, or the entry is never found.
 */
package sh.lilith.lilithchat.service.request;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithchat.base.http.HttpCallbacks;
import sh.lilith.lilithchat.service.cache.UserDataCache;

/**
 * The chat server's data that the chat keeps: answers are cached (UserDataCache) under their path and
 * arguments, and a call that may use the cache answers from it when it holds the entry.
 */
public class WhmpApi {
    public static final String CACHE_KEY_USER = "/whmp/user.basicInfo";
    public static final String CACHE_KEY_GROUP_INFO = "/whmp/group.basicInfo";
    public static final String CACHE_KEY_RELATION = "/whmp/blacklist.isAdded";
    static final String CACHE_KEY_FRIENDS = "/whmp/friend.list";
    static final String CACHE_KEY_CHANNEL = "/whmp/channel.info";
    static final String CACHE_KEY_SETTINGS = "/whmp/config.get";
    static final String CACHE_KEY_ROOM = "/whmp/room.config";

    /**
     * The key is the path and each argument after a '|', e.g. cacheKey(CACHE_KEY_GROUP_INFO, 42L)
     * gives "/whmp/group.basicInfo|42". With no arguments it is the path alone, and a null
     * argument appends "null".
     */
    private static String cacheKey(String path, Object... args) {
        StringBuilder key = new StringBuilder(path);
        for (Object arg : args) {
            key.append('|').append(arg);
        }
        return key.toString();
    }

    public static JSONObject getCached(String path, Object... args) {
        // The cast assumes every entry under these keys is a JSONObject; fetch treats a null
        // result as a miss.
        return (JSONObject) UserDataCache.getInstance().get(cacheKey(path, args));
    }

    public static void putCached(String path, JSONObject data, Object... args) {
        UserDataCache.getInstance().put(cacheKey(path, args), data);
    }

    public static void invalidateCache(String path, Object... args) {
        UserDataCache.getInstance().remove(cacheKey(path, args));
    }

    /**
     * The user's profile. useCache answers from the cache when it holds the profile; storeAnswer keeps the
     * server's answer there.
     */
    public static void fetchUserProfile(long uid, boolean useCache, boolean storeAnswer, HttpCallbacks.JsonCallback<JSONObject> callback) {
        // Keyed by uid alone, so a cached profile is found by getCached(CACHE_KEY_USER, uid).
        fetch(CACHE_KEY_USER, params("uid", uid), useCache, storeAnswer, callback, uid);
    }

    public static void fetchFriendList(long uid, boolean useCache, boolean storeAnswer, HttpCallbacks.JsonCallback<JSONObject> callback) {
        fetch(CACHE_KEY_FRIENDS, params("uid", uid), useCache, storeAnswer, callback, uid);
    }

    public static void fetchGroupInfo(long groupId, boolean useCache, HttpCallbacks.JsonCallback<JSONObject> callback) {
        // Group, channel, room and settings answers are always stored; only user profiles and
        // friend lists let the caller skip storing.
        fetch(CACHE_KEY_GROUP_INFO, params("group_id", groupId), useCache, true, callback, groupId);
    }

    public static void fetchChannelInfo(long channelId, boolean useCache, HttpCallbacks.JsonCallback<JSONObject> callback) {
        fetch(CACHE_KEY_CHANNEL, params("channel_id", channelId), useCache, true, callback, channelId);
    }

    public static void fetchSettings(long uid, HttpCallbacks.JsonCallback<JSONObject> callback) {
        // Settings are never read from the cache, but each successful answer is still written
        // there.
        fetch(CACHE_KEY_SETTINGS, params("uid", uid), false, true, callback, uid);
    }

    public static void fetchRoomConfig(long uid, boolean useCache, HttpCallbacks.JsonCallback<JSONObject> callback) {
        fetch(CACHE_KEY_ROOM, params("uid", uid), useCache, true, callback, uid);
    }

    /** The JSON parameters {key: value} of a call. */
    public static JSONObject params(String key, long value) {
        // A JSONException from put is only printed, and the object is returned without the pair.
        JSONObject json = new JSONObject();
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private static void fetch(final String path, JSONObject params, boolean useCache, final boolean storeAnswer,
                              final HttpCallbacks.JsonCallback<JSONObject> callback, final Object... keyArgs) {
        // With useCache false the cache is not consulted at all.
        JSONObject cached = useCache ? getCached(path, keyArgs) : null;
        if (cached != null) {
            if (callback != null) {
                // A hit answers at once on the caller's thread, with true as the second argument
                // where the server path passes false.
                callback.onResult(cached, true, 200, 0, null);
            }
            return;
        }
        // On a miss the callback runs on whatever thread WhmpClient answers on.
        WhmpClient.post(path, params.toString(), new ResponseCallback() {
            @Override
            public void onResponse(JSONObject json, int errorCode, String errorMsg) {
                // Only a successful answer with data is stored; a failure leaves any older entry
                // as it was.
                if (errorCode == 0 && json != null && storeAnswer) {
                    UserDataCache.getInstance().put(cacheKey(path, keyArgs), json);
                }
                if (callback != null) {
                    // Data is passed only for error code 0, and the status argument is always 200
                    // whatever the HTTP outcome.
                    callback.onResult(errorCode == 0 ? json : null, false, 200, errorCode, errorMsg);
                }
            }
        });
    }
}

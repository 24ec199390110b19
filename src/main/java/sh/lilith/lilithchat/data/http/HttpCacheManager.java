package sh.lilith.lilithchat.data.http;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sh.lilith.lilithchat.service.request.ResponseCallback;
import sh.lilith.lilithchat.service.request.WhmpApi;
import sh.lilith.lilithchat.service.request.WhmpClient;
import sh.lilith.lilithchat.util.net.cache.CacheConfig;

/**
 * The chat server's answers cached by call: a call is its config's path with the arguments given for
 * its parameter names; an answer is kept (WhmpApi's cache, so a new user starts without) until its
 * config's time is up.
 */
public class HttpCacheManager {
    private static final HttpCacheManager INSTANCE = new HttpCacheManager();
    private final Map<String, Long> expiry = new ConcurrentHashMap<>();

    public static HttpCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Answers from the cache when useCache and it holds an unexpired answer (cacheOnly: only from there,
     * null when it holds none); else asks the server, keeping a good answer when storeAnswer.
     */
    public void load(final CacheConfig config, boolean useCache, boolean cacheOnly, final boolean storeAnswer,
                     final sh.lilith.lilithchat.util.net.cache.ResponseCallback<JSONObject> callback, final Object... args) {
        JSONObject cached = useCache || cacheOnly ? loadFromCacheOnly(config, args) : null;
        if (cached != null || cacheOnly) {
            callback.onResponse(cached, cached != null, secondsLeft(config, args), 0, null);
            return;
        }
        WhmpClient.post(config.url, params(config, args).toString(), new ResponseCallback() {
            @Override
            public void onResponse(JSONObject json, int errorCode, String errorMsg) {
                if (errorCode == 0 && json != null && storeAnswer) {
                    store(config, json, args);
                }
                callback.onResponse(json, false, config.cacheTime, errorCode, errorMsg);
            }
        });
    }

    /** The unexpired cached answer, or null. */
    public JSONObject loadFromCacheOnly(CacheConfig config, Object... args) {
        return secondsLeft(config, args) > 0 ? WhmpApi.getCached(config.url, args) : null;
    }

    public void store(CacheConfig config, JSONObject data, Object... args) {
        WhmpApi.putCached(config.url, data, args);
        expiry.put(key(config, args), System.currentTimeMillis() + config.cacheTime * 1000L);
    }

    public void delete(CacheConfig config, Object... args) {
        WhmpApi.invalidateCache(config.url, args);
        expiry.remove(key(config, args));
    }

    private int secondsLeft(CacheConfig config, Object... args) {
        Long until = expiry.get(key(config, args));
        if (until == null || WhmpApi.getCached(config.url, args) == null) {
            return 0;
        }
        return (int) Math.max(0, (until - System.currentTimeMillis()) / 1000);
    }

    private static String key(CacheConfig config, Object... args) {
        StringBuilder key = new StringBuilder(config.url);
        for (Object arg : args) {
            key.append('|').append(arg);
        }
        return key.toString();
    }

    /** The call's JSON: each parameter name with its argument. */
    private static JSONObject params(CacheConfig config, Object... args) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < config.params.length && i < args.length; i++) {
            try {
                json.put(config.params[i], args[i]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }
}

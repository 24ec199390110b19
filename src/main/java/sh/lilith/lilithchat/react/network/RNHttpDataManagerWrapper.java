/*
 * Lets JavaScript manage HTTP cache entries through the React Native module "LLCHttpDataManager".
 * Each entry is addressed by a config key plus a params array, which is converted to Object[] and
 * passed as the key's arguments. Configs registered through addCacheConfig are fetched again by
 * key in loadCache and loadFromCacheOnly; an unknown key rejects with code "1001". loadCache
 * resolves with the same status map as the loader modules, loadFromCacheOnly resolves with the
 * bare data, and the write and delete calls resolve with fixed booleans.
 */
package sh.lilith.lilithchat.react.network;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithchat.data.http.HttpCacheDataClient;
import sh.lilith.lilithchat.data.http.HttpCacheManager;
import sh.lilith.lilithchat.util.net.cache.CacheConfig;
import sh.lilith.lilithchat.react.util.ReactJsonConverter;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;
import sh.lilith.lilithchat.util.net.cache.ResponseCallback;

public class RNHttpDataManagerWrapper extends ReactContextBaseJavaModule {
    public RNHttpDataManagerWrapper(ReactApplicationContext reactContext){
        super(reactContext);
    }

    @Override
    public String getName() {
        return "LLCHttpDataManager";
    }

    @ReactMethod
    public void addCacheConfig(String key, int cacheTime, ReadableArray params, Promise promise){
        // The converted array is cast to String[] because addCacheConfig takes string arguments;
        // the promise resolves true without any result from the client.
        String[] args = (String[]) ReactJsonConverter.toObjectArray(params);
        HttpCacheDataClient.addCacheConfig(key, cacheTime, args);
        promise.resolve(true);
    }

    @ReactMethod
    public void deleteCacheData(String key, ReadableArray params, Promise promise){
        // Resolves true regardless of whether an entry existed for these arguments.
        Object[] args = ReactJsonConverter.toObjectArray(params);

        HttpCacheDataClient.deleteCacheData(key, args);
        promise.resolve(true);
    }

    @ReactMethod
    public void loadCache(String key, boolean forceCache, ReadableArray params, final Promise promise){
        Object[] args = ReactJsonConverter.toObjectArray(params);

        // The key must have a registered config; otherwise nothing is loaded and the promise is
        // rejected.
        final CacheConfig config = HttpCacheDataClient.getCacheConfig(key);
        if(config != null){
            // forceCache is passed through, the next two flags are fixed at false and true, and
            // the converted params go last as the key arguments.
            HttpCacheManager.getInstance().load(config, forceCache, false, true, new ResponseCallback<JSONObject>() {
                @Override
                public void onResponse(JSONObject data, boolean hitCache, int ttl, int errorCode, String errorMsg) {
                    WritableMap rsp = RNBridgeUtils.createMap();
                    if(rsp == null) return;

                    rsp.putInt("code", errorCode);
                    rsp.putString("message", errorMsg);
                    rsp.putBoolean("hitCache", hitCache);
                    rsp.putInt("expireAt", ttl);
                    try {
                        rsp.putMap("data", ReactJsonConverter.toWritableMap(data));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    promise.resolve(rsp);
                }
            }, args);

        }else{
            promise.reject("1001", "CacheConfig can not be found", new Throwable("CacheConfig can not be found"));
        }
    }

    @ReactMethod
    public void loadFromCacheOnly(String key, ReadableArray params, final Promise promise){
        Object[] args = ReactJsonConverter.toObjectArray(params);
        CacheConfig config = HttpCacheDataClient.getCacheConfig(key);
        if(config != null){
            // Reads only the local cache. The result is resolved as a plain map without code or
            // hitCache fields, and a conversion failure resolves null.
            JSONObject data = HttpCacheManager.getInstance().loadFromCacheOnly(config, args);
            try {
                promise.resolve(ReactJsonConverter.toWritableMap(data));
            } catch (JSONException e) {
                promise.resolve(null);
            }
        }else{
            promise.reject("1001", "CacheConfig can not be found", new Throwable("CacheConfig can not be found"));
        }
    }

    @ReactMethod
    public void setCacheData(String key, ReadableMap data, ReadableArray params, Promise promise){
        try {
            HttpCacheDataClient.setCacheData(key, ReactJsonConverter.toJSONObject(data), ReactJsonConverter.toObjectArray(params));
        } catch (JSONException e) {
            e.printStackTrace();
        }finally {
            // Runs in the finally block, so the promise resolves false both after a successful
            // write and after a JSONException.
            promise.resolve(false);
        }
    }
}

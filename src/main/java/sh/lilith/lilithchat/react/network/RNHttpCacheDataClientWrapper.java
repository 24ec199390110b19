/*
 * Exposes cached HTTP lookups to JavaScript as the React Native module "LLCHttpCacheDataClient".
 * Each bridge method narrows its JS number arguments to long and forwards them to a static
 * HttpCacheDataClient call, together with a callback. That callback packs the result into a map
 * with code, message, hitCache, expireAt and data, and resolves the promise; none of the callbacks
 * here reject it, so failures reach JS only through the code and message fields. loadContactList
 * uses its own callback: a fresh, successful response also refreshes locally stored user basic
 * info before the same map is resolved.
 */
package sh.lilith.lilithchat.react.network;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithchat.data.http.HttpCacheDataClient;
import sh.lilith.lilithchat.common.db.UserBasicInfoDAO;
import sh.lilith.lilithchat.common.thread.BackgroundExecutor;
import sh.lilith.lilithchat.util.net.cache.ResponseCallback;
import sh.lilith.lilithchat.jni.LilithChatInternal;
import sh.lilith.lilithchat.pojo.UserBasicInfo;
import sh.lilith.lilithchat.react.util.ReactJsonConverter;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;

public class RNHttpCacheDataClientWrapper extends ReactContextBaseJavaModule {
    public RNHttpCacheDataClientWrapper(ReactApplicationContext reactContext){
        super(reactContext);
    }

    /**
     * Shared callback for every loader except loadContactList; each bridge call creates its own
     * instance bound to that call's promise.
     */
    private class PromiseCallback implements ResponseCallback<JSONObject>{
        private Promise promise;

        public PromiseCallback(Promise promise){
            this.promise = promise;
        }

        @Override
        public void onResponse(JSONObject data, boolean hitCache, int ttl, int errorCode, String errorMsg) {
            WritableMap rsp = RNBridgeUtils.createMap();
            // If no map can be created, the method returns without settling the promise, so the JS
            // caller keeps waiting.
            if(rsp == null) return;

            rsp.putInt("code", errorCode);
            rsp.putString("message", errorMsg);
            rsp.putBoolean("hitCache", hitCache);
            // The ttl reported by the cache layer is passed through unchanged under the key
            // "expireAt".
            rsp.putInt("expireAt", ttl);

            try {
                // A JSONException during conversion only drops the "data" key; the promise is
                // still resolved with the status fields.
                rsp.putMap("data", ReactJsonConverter.toWritableMap(data));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            promise.resolve(rsp);
        }
    }

    @ReactMethod
    public void loadBlacklist(double uid, boolean useCache, Promise promise){
        // Numbers cross the bridge as doubles, and the cast to long drops any fraction toward
        // zero, for example 42.9 becomes 42; the other loaders narrow the same way.
        HttpCacheDataClient.getBlacklist((long)uid, useCache, new PromiseCallback(promise));
    }

    @ReactMethod
    public void loadChannelInfo(double channelId, boolean useCache, Promise promise){
        HttpCacheDataClient.getChannelInfo((long)channelId, useCache, new PromiseCallback(promise));
    }

    @ReactMethod
    public void loadChannelMemSettingList(double groupId, double version, boolean useCache, Promise promise){
        HttpCacheDataClient.getChannelMemSettingList((long)groupId, (long)version, useCache, new PromiseCallback(promise));
    }

    @ReactMethod
    public void loadChatList(double version, boolean useCache, Promise promise){
        HttpCacheDataClient.getChatList((long)version, useCache, new PromiseCallback(promise));
    }

    @ReactMethod
    public void loadConfigInfoUI(boolean useCache, Promise promise){
        HttpCacheDataClient.getConfigInfo(useCache, new PromiseCallback(promise));
    }

    @ReactMethod
    public void loadContactList(double version, boolean forceCache, final Promise promise){
        // forceCache fills the cache flag that the other loaders call useCache, and the third
        // argument is fixed at false.
        HttpCacheDataClient.getContactList((long)version, forceCache, false, new ResponseCallback<JSONObject>() {
            @Override
            public void onResponse(final JSONObject data, boolean isFromCache, int expireAt, int errorCode, String errorMsg) {
                // Only responses that did not come from the cache feed the local user store;
                // cached responses go straight to building the reply.
                if(!isFromCache){
                    try {
                        if(data != null && errorCode == 0) {
                            final JSONArray array = data.optJSONArray("list");
                            // The store update needs both a "list" array and an initialized
                            // LilithChatInternal context; without either, it is skipped and the
                            // promise is still resolved.
                            if(array != null && LilithChatInternal.getContext() != null){
                                // The loop over the list is handed to BackgroundExecutor instead
                                // of running inline in the response callback.
                                BackgroundExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        for(int i = 0; i < array.length(); i++){
                                            JSONObject object = array.optJSONObject(i);
                                            // Looks up the stored record by uid; when none exists,
                                            // a blank record is filled in instead.
                                            UserBasicInfo cur = UserBasicInfoDAO.getInstance().getUserInfo(object.optLong("uid"));
                                            if(cur == null){
                                                cur = new UserBasicInfo();
                                            }
                                            // server_time is scaled by 1000 to the units of the
                                            // stored timestamp, and only strictly newer data
                                            // overwrites it: server_time 50 gives 50000, which
                                            // replaces a stored 49999 but not a stored 50000.
                                            if(cur.timestamp < object.optLong("server_time") * 1000L){
                                                cur.userId = object.optLong("uid");
                                                cur.timestamp = object.optLong("server_time") * 1000L;
                                                cur.avatarUrl = object.optString("avatar_url");
                                                cur.nickname = object.optString("nickname");
                                                cur.avatarFrameUrl = object.optString("avatar_frame_url");

                                                UserBasicInfoDAO.getInstance().save(cur);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Builds the same reply shape as PromiseCallback, with isFromCache reported as
                // hitCache.
                WritableMap rsp = RNBridgeUtils.createMap();
                if(rsp == null) return;

                rsp.putInt("code", errorCode);
                rsp.putString("message", errorMsg);
                rsp.putBoolean("hitCache", isFromCache);
                rsp.putInt("expireAt", expireAt);

                try {
                    rsp.putMap("data", ReactJsonConverter.toWritableMap(data));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                promise.resolve(rsp);
            }
        });
    }

    @ReactMethod
    public void loadGroupConfig(double groupId, boolean useCache, Promise promise){
        HttpCacheDataClient.getGroupConfig((long)groupId, useCache, new PromiseCallback(promise));
    }

    @ReactMethod
    public void loadGroupInfoBasic(double groupId, boolean useCache, Promise promise){
        HttpCacheDataClient.getGroupInfoBasic((long)groupId, useCache, new PromiseCallback(promise));
    }
    //groupId: number, uId: number, useCache: boolean
    @ReactMethod
    public void loadGroupMemberInfo(double groupId, double uId, boolean useCache, Promise promise){
        // The fourth argument to getGroupMemberInfo is fixed at true.
        HttpCacheDataClient.getGroupMemberInfo((long)groupId, (long)uId, useCache, true, new PromiseCallback(promise));
    }

    @ReactMethod
    public void loadIsAddedToBlacklist(double byuid, double uid, boolean useCache, Promise promise){
        HttpCacheDataClient.isAddedToBlacklist((long)byuid, (long)uid, useCache, new PromiseCallback(promise));
    }

    /**
     * Both JS arrays are converted to JSONArray; if either conversion throws, the promise resolves
     * with null instead of a status map.
     */
    @ReactMethod
    public void loadMutiBasicInfo(ReadableArray userIds, ReadableArray groupIds, boolean useCache, Promise promise){
        try {
            JSONArray userIdJAry = ReactJsonConverter.toJSONArray(userIds);
            JSONArray groupIdsJAry = ReactJsonConverter.toJSONArray(groupIds);
            // Sent as the second argument to getMutiBasicInfo and always empty here, so no
            // group-member ids are requested.
            JSONArray groudMemIdsGAry = new JSONArray();

            HttpCacheDataClient.getMutiBasicInfo(userIdJAry, groudMemIdsGAry, groupIdsJAry, useCache, true, new PromiseCallback(promise));
        } catch (JSONException e) {
            e.printStackTrace();
            promise.resolve(null);
        }
    }

    @ReactMethod
    public void loadPersonalPageBasic(double version, double uid, boolean useCache, Promise promise){
        HttpCacheDataClient.getPersonalPageBasic((long)version, (long)uid, useCache, new PromiseCallback(promise));
    }

    @ReactMethod
    public void loadUserConfig(double version, boolean useCache, Promise promise){
        HttpCacheDataClient.getUserConfig((long)version, useCache, new PromiseCallback(promise));
    }

    @ReactMethod
    public void loadUserFriendSetting(double uid, double friendUid, boolean useCache, Promise promise){
        HttpCacheDataClient.getUserFriendSetting((long)uid, (long)friendUid, useCache, new PromiseCallback(promise));
    }
    //uid: number, useCache: boolean
    @ReactMethod
    public void loadUserInfoBasic(double uid, boolean useCache, Promise promise){
        // As in loadGroupMemberInfo, the extra boolean passed to the client is fixed at true.
        HttpCacheDataClient.getUserInfoBasic((long)uid, useCache, true, new PromiseCallback(promise));
    }

    @ReactMethod
    public void loadUserPersonalPageRoc(double version, double uid, boolean useCache, Promise promise){
        HttpCacheDataClient.getUserPersonalPageRoc((long)version, (long)uid, useCache, new PromiseCallback(promise));
    }


    @Override
    public String getName() {
        // JavaScript looks the module up by this name, so changing it breaks every JS caller.
        return "LLCHttpCacheDataClient";
    }
}

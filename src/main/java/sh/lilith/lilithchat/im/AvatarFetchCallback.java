/*
 * Handles the server's reply to a user fetch made after an avatar change. When the reply comes
 * from the server without error and is not newer than the task's time, it stores the new avatar
 * URL in the cached user record, sets it on the current user, and posts an avatar-updated event
 * for the React side.
 */
package sh.lilith.lilithchat.im;

import com.facebook.react.bridge.WritableMap;

import org.json.JSONObject;

import sh.lilith.lilithchat.base.http.HttpCallbacks.JsonCallback;
import sh.lilith.lilithchat.core.event.ChatEvent.EventType;
import sh.lilith.lilithchat.core.event.EventBus;
import sh.lilith.lilithchat.service.request.WhmpApi;
import sh.lilith.lilithchat.account.AccountManager;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;

class AvatarFetchCallback implements JsonCallback<JSONObject> {
    final AvatarFetchTask task;
    final String avatarUrl;
    final int uid;

    AvatarFetchCallback(AvatarFetchTask avatarFetchTask, String avatarUrl, int uid) {
        super();
        this.task = avatarFetchTask;
        this.avatarUrl = avatarUrl;
        this.uid = uid;
    }

    @Override
    public void onResult(JSONObject data, boolean fromServer, int status, int errorCode, String errorDesc) {
        if (errorCode == 0 && fromServer) {
            try {
                // The server value is scaled by 1000 before comparing it with task.time, so 1700
                // becomes 1700000; a missing key gives 0.
                long lastFetchTime = data.optLong("last_fetch_time") * 1000L;

                // A fetch time later than the task's time means the server data is newer, so
                // nothing is cached or posted.
                if (lastFetchTime > task.time) {
                    return;
                }

                data.put("avatar_url", avatarUrl);

                WhmpApi.putCached(WhmpApi.CACHE_KEY_USER, data, (long) uid);
                AccountManager.getInstance().getCurrentUser().avatarUrl = avatarUrl;
                WritableMap map = RNBridgeUtils.createMap();
                // If createMap returns null, the cache and current user are still updated, but no
                // event is posted.
                if(map != null) {
                    map.putString("avatar_url", avatarUrl);
                    map.putString("uid", Integer.toString(uid));
                    EventBus.getInstance().post(EventType.USER_AVATAR_UPDATED, map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}

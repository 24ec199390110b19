/*
 * Holds the placement of the chat's own UI, read from the user's config on the chat server.
 * loadChatUIConfig turns its "ui_position" object into a GroupPosition with group id 0, keeps it
 * in a volatile field for getUIConfigPosition and passes it to the callback.
 */
package sh.lilith.lilithchat.module.uiconfig;

import org.json.JSONObject;

import sh.lilith.lilithchat.data.http.HttpCacheDataClient;
import sh.lilith.lilithchat.module.uiconfig.GroupPositionManager.GroupPosition;
import sh.lilith.lilithchat.util.net.cache.ResponseCallback;

/** Where the chat's own UI is placed, by the user's config on the chat server ("ui_position"). */
public class UIConfigManager {
    private static final UIConfigManager INSTANCE = new UIConfigManager();
    private volatile GroupPosition position;

    public static UIConfigManager getInstance() {
        return INSTANCE;
    }

    public interface UIConfigCallback {
        void onConfigLoaded(GroupPosition position);
    }

    public GroupPosition getUIConfigPosition() {
        return position;
    }

    public void loadChatUIConfig(final UIConfigCallback callback) {
        HttpCacheDataClient.getConfigInfo(true, new ResponseCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject data, boolean hitCache, int ttl, int errorCode, String errorMsg) {
                // A response without "ui_position" keeps the last stored position, but the
                // callback gets null rather than that stored one.
                GroupPosition loaded = GroupPosition.of(0, data, "ui_position");
                if (loaded != null) {
                    position = loaded;
                }
                callback.onConfigLoaded(loaded);
            }
        });
    }
}

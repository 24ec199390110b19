/*
 * Keeps the screen placement of group views that come from each group's config on the chat server.
 * loadGroupViewConfig fetches a group's config, pulls its "position" object into a GroupPosition,
 * caches it by group id and hands the result to the caller's callback. getGroupPosition and
 * getAllGroupPositions read only that cache, the latter as a bridge array of maps for the JS UI.
 * The single shared instance owns the cache, and nothing here removes an entry.
 */
package sh.lilith.lilithchat.module.uiconfig;

import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sh.lilith.lilithchat.data.http.HttpCacheDataClient;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;
import sh.lilith.lilithchat.util.net.cache.ResponseCallback;

/** Where the chat's UI places a group's view, by the group's config on the chat server ("position"). */
public class GroupPositionManager {
    private static final GroupPositionManager INSTANCE = new GroupPositionManager();
    /**
     * Keyed by group id; a later load for the same id replaces the entry, while a load without a
     * position leaves the earlier entry in place.
     */
    private final Map<Long, GroupPosition> positions = new ConcurrentHashMap<>();

    public static GroupPositionManager getInstance() {
        return INSTANCE;
    }

    /** A place on the screen, in dp ({x, y, width, height}), of a group (0: the chat's own UI). */
    public static class GroupPosition {
        public final long groupId;
        public final int x;
        public final int y;
        public final int width;
        public final int height;

        /**
         * Missing or non-numeric members read as 0 through optInt.
         */
        GroupPosition(long groupId, JSONObject json) {
            this.groupId = groupId;
            x = json.optInt("x");
            y = json.optInt("y");
            width = json.optInt("width");
            height = json.optInt("height");
        }

        /** The position of a config's "position" member, null without one. */
        static GroupPosition of(long groupId, JSONObject config, String member) {
            JSONObject json = config == null ? null : config.optJSONObject(member);
            return json == null ? null : new GroupPosition(groupId, json);
        }

        public WritableMap toWritableMap() {
            WritableMap map = RNBridgeUtils.createMap();
            // The id goes over as a double, the bridge map's number type.
            map.putDouble("groupId", groupId);
            map.putInt("x", x);
            map.putInt("y", y);
            map.putInt("width", width);
            map.putInt("height", height);
            return map;
        }
    }

    public interface GroupViewCallback {
        void onGroupConfigLoaded(GroupPosition position);
    }

    public WritableArray getAllGroupPositions() {
        WritableArray array = RNBridgeUtils.createArray();
        for (GroupPosition position : positions.values()) {
            array.pushMap(position.toWritableMap());
        }
        return array;
    }

    /**
     * Null until a load for this group has found a position.
     */
    public GroupPosition getGroupPosition(long groupId) {
        return positions.get(groupId);
    }

    public void loadGroupViewConfig(final long groupId, final GroupViewCallback callback) {
        HttpCacheDataClient.getGroupConfig(groupId, true, new ResponseCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject data, boolean hitCache, int ttl, int errorCode, String errorMsg) {
                // Only the presence of a position object decides: a response without data or
                // without "position" caches nothing, and the callback still runs, with null, so
                // callers must accept a null position.
                GroupPosition position = GroupPosition.of(groupId, data, "position");
                if (position != null) {
                    positions.put(groupId, position);
                }
                callback.onGroupConfigLoaded(position);
            }
        });
    }
}

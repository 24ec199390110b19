/*
 * Carries one blacklisted user between the server's JSON, which uses the key avatar_url, and the
 * JS UI's bridge maps, which use avatarUrl. fromJson and toJson work with the server keys, while
 * readFromMap and toWritableMap work with the UI keys.
 */
package sh.lilith.lilithchat.pojo;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithchat.react.WritableMapConvertible;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;

/** A user on the logged-in user's blacklist, as the chat server lists it. */
public class BlackUser implements WritableMapConvertible {
    public long uid;
    public String nickname;
    public String avatarUrl;

    public static BlackUser fromJson(JSONObject json) {
        BlackUser user = new BlackUser();
        // Missing fields become 0 and the empty string through optLong and optString, never null.
        user.uid = json.optLong("uid");
        user.nickname = json.optString("nickname");
        user.avatarUrl = json.optString("avatar_url");
        return user;
    }

    /** The entry as the JS UI gives it: {uid, nickname, avatarUrl}. */
    public void readFromMap(ReadableMap map) {
        uid = RNBridgeUtils.getLong(map, "uid");
        // Absent names fall back to the empty string rather than null.
        nickname = RNBridgeUtils.optString(map, "nickname", "");
        avatarUrl = RNBridgeUtils.optString(map, "avatarUrl", "");
    }

    @Override
    public WritableMap toWritableMap() {
        WritableMap map = RNBridgeUtils.createMap();
        // uid goes as a double, the bridge map's number type.
        map.putDouble("uid", uid);
        map.putString("nickname", nickname);
        map.putString("avatarUrl", avatarUrl);
        return map;
    }

    public JSONObject toJson() {
        try {
            return new JSONObject().put("uid", uid).put("nickname", nickname).put("avatar_url", avatarUrl);
        } catch (JSONException e) {
            // A failing put gives null instead of an exception, so callers must check the result.
            return null;
        }
    }
}

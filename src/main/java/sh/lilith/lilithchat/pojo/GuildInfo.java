/*
 * Holds a guild in two key sets that do not mix: JSON uses snake_case (guild_id, abbr_name), and
 * React maps use camelCase (id, abbrName). The JSON constructor and toJson mirror each other, as
 * do readFromReadableMap and toWritableMap, so a guild read from one form can be written back to
 * that same form.
 */
package sh.lilith.lilithchat.pojo;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithchat.react.WritableMapConvertible;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;

/** A user's guild: its id, name and short name ("guild_id", "name", "abbr_name" in JSON). */
public class GuildInfo implements WritableMapConvertible {
    public long id;
    public String name;
    public String abbrName;

    public GuildInfo() {
    }

    public GuildInfo(JSONObject json) {
        id = json.optLong("guild_id");
        // Unlike optString's usual empty string, the null default keeps a missing name null.
        // putOpt in toJson then leaves the key out, so a missing name stays missing through a
        // round trip.
        name = json.optString("name", null);
        abbrName = json.optString("abbr_name", null);
    }

    public void readFromReadableMap(ReadableMap map) {
        id = RNBridgeUtils.getLong(map, "id");
        name = RNBridgeUtils.getString(map, "name");
        abbrName = RNBridgeUtils.getString(map, "abbrName");
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("guild_id", id);
            json.putOpt("name", name);
            json.putOpt("abbr_name", abbrName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    @Override
    public WritableMap toWritableMap() {
        WritableMap map = RNBridgeUtils.createMap();
        // The bridge map has no long type, so the id goes as a double and stays exact only up to
        // 2^53.
        map.putDouble("id", id);
        map.putString("name", name);
        map.putString("abbrName", abbrName);
        return map;
    }
}

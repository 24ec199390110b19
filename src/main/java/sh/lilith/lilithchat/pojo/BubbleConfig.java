/*
 * Holds four bubble descriptions, one per side and touch state, and moves them between JSON, JS
 * bridge maps and the fields. KEYS and parts() list the states in the same order, so index i of
 * one belongs with index i of the other, and readFromReadableMap reads by those indexes too. The
 * bridge map is built from toJson.
 */
package sh.lilith.lilithchat.pojo;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithchat.react.WritableMapConvertible;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;
import sh.lilith.lilithchat.react.util.ReactJsonConverter;

/** The message bubble art of a user: one JSON description per side and touch state. */
public class BubbleConfig implements WritableMapConvertible {
    /**
     * This order must match parts() and the indexes used in readFromReadableMap; adding a state
     * means changing all three.
     */
    private static final String[] KEYS = {"left_normal", "left_pressed", "right_normal", "right_pressed"};
    public JSONObject leftNormal;
    public JSONObject leftPressed;
    public JSONObject rightNormal;
    public JSONObject rightPressed;

    /** A copy of one bubble's description (null stays null). */
    public static JSONObject fromJson(JSONObject json) {
        try {
            // Printing and parsing again gives an object separate from the source, so later
            // changes to either do not reach the other.
            return json == null ? null : new JSONObject(json.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    private JSONObject[] parts() {
        return new JSONObject[]{leftNormal, leftPressed, rightNormal, rightPressed};
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JSONObject[] parts = parts();
        try {
            for (int i = 0; i < KEYS.length; i++) {
                // putOpt skips null parts, so an unset state is absent from the JSON instead of
                // holding null.
                json.putOpt(KEYS[i], parts[i]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void readFromReadableMap(ReadableMap map) {
        // A null map leaves all four fields as they were; otherwise a key that is missing or not
        // an object sets its field to null.
        if (map == null) {
            return;
        }
        try {
            JSONObject json = ReactJsonConverter.toJSONObject(map);
            leftNormal = json.optJSONObject(KEYS[0]);
            leftPressed = json.optJSONObject(KEYS[1]);
            rightNormal = json.optJSONObject(KEYS[2]);
            rightPressed = json.optJSONObject(KEYS[3]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public WritableMap toWritableMap() {
        try {
            // If conversion fails, the JS side gets an empty map.
            return ReactJsonConverter.toWritableMap(toJson());
        } catch (JSONException e) {
            return RNBridgeUtils.createMap();
        }
    }
}

/*
 * Converts recursively in both directions. toWritableMap and convertArray turn org.json values
 * into bridge maps and arrays, toJSONObject and toJSONArray turn them back, and toObjectArray
 * flattens a bridge array to text. The map and array converters call each other for nested values.
 * Going back to JSON, every number is written as a double, whatever type it had coming in.
 */
package sh.lilith.lilithchat.react.util;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts between JSON and the React Native bridge's maps and arrays. JSON integers that fit an
 * int stay ints; other numbers become doubles.
 */
public class ReactJsonConverter {
    /** null for null (a failed call's data). */
    public static WritableMap toWritableMap(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        WritableMap map = RNBridgeUtils.createMap();
        java.util.Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // get is used, but each key comes from keys(), so it is present; JSONObject.NULL and
            // any type not listed below fall to the last branch and become null.
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                map.putMap(key, toWritableMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, convertArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                // Integer is checked before Number so ints stay ints; a Long or Double, such as
                // 5000000000 or 1.5, is stored as a double.
                map.putInt(key, (Integer) value);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else {
                map.putNull(key);
            }
        }
        return map;
    }

    /**
     * Uses the same type order as toWritableMap, by index.
     */
    public static WritableArray convertArray(JSONArray json) throws JSONException {
        if (json == null) {
            return null;
        }
        WritableArray array = RNBridgeUtils.createArray();
        for (int i = 0; i < json.length(); i++) {
            Object value = json.get(i);
            if (value instanceof JSONObject) {
                array.pushMap(toWritableMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                array.pushArray(convertArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                array.pushInt((Integer) value);
            } else if (value instanceof Number) {
                array.pushDouble(((Number) value).doubleValue());
            } else if (value instanceof String) {
                array.pushString((String) value);
            } else {
                array.pushNull();
            }
        }
        return array;
    }

    /**
     * The values of a JS array as the keys of a call take them: their text (a whole number without a
     * fraction, so 1001.0 is "1001"); null for null.
     */
    public static Object[] toObjectArray(ReadableArray array) {
        if (array == null) {
            return new String[0];
        }
        String[] values = new String[array.size()];
        for (int i = 0; i < values.length; i++) {
            // Maps, arrays and nulls have no text form here and become null entries.
            switch (array.getType(i)) {
                case Number:
                    double number = array.getDouble(i);
                    // A number equal to its rounded value is printed as a long: 1001.0 gives
                    // "1001", while 2.5 stays "2.5".
                    values[i] = number == Math.rint(number) ? String.valueOf((long) number) : String.valueOf(number);
                    break;
                case String: values[i] = array.getString(i); break;
                case Boolean: values[i] = String.valueOf(array.getBoolean(i)); break;
                default: values[i] = null;
            }
        }
        return values;
    }

    /**
     * Expects a non-null map. Each key's bridge type picks the JSON value; Null and any other type
     * become JSONObject.NULL, so the key is kept.
     */
    public static JSONObject toJSONObject(ReadableMap map) throws JSONException {
        JSONObject json = new JSONObject();
        ReadableMapKeySetIterator it = map.keySetIterator();
        while (it.hasNextKey()) {
            String key = it.nextKey();
            switch (map.getType(key)) {
                case Boolean: json.put(key, map.getBoolean(key)); break;
                // The bridge reports a single Number type, so every number is read and stored as a
                // double.
                case Number: json.put(key, map.getDouble(key)); break;
                case String: json.put(key, map.getString(key)); break;
                case Map: json.put(key, toJSONObject(map.getMap(key))); break;
                case Array: json.put(key, toJSONArray(map.getArray(key))); break;
                default: json.put(key, JSONObject.NULL);
            }
        }
        return json;
    }

    /**
     * Uses the same mapping as toJSONObject, by index; expects a non-null array.
     */
    public static JSONArray toJSONArray(ReadableArray array) throws JSONException {
        JSONArray json = new JSONArray();
        for (int i = 0; i < array.size(); i++) {
            switch (array.getType(i)) {
                case Boolean: json.put(array.getBoolean(i)); break;
                case Number: json.put(array.getDouble(i)); break;
                case String: json.put(array.getString(i)); break;
                case Map: json.put(toJSONObject(array.getMap(i))); break;
                case Array: json.put(toJSONArray(array.getArray(i))); break;
                default: json.put(JSONObject.NULL);
            }
        }
        return json;
    }
}

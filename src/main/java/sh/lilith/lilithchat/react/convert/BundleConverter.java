/*
 * Two static, recursive conversions with no shared state: toBundle(WritableMap) goes through
 * ReactJsonConverter's JSON form and then toBundle(JSONObject), while toWritableMap walks a Bundle
 * directly.
 */
package sh.lilith.lilithchat.react.convert;

import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

import sh.lilith.lilithchat.react.util.ReactJsonConverter;

/**
 * Between the UI's props (Bundles) and JS objects: nested objects become nested Bundles and maps, numbers
 * stay numbers, and a JSON array goes into a Bundle as its JSON text.
 */
public class BundleConverter {

    public static Bundle toBundle(WritableMap map) {
        try {
            // A map that cannot become JSON gives null, the same result as a null map.
            return map == null ? null : toBundle(ReactJsonConverter.toJSONObject(map));
        } catch (JSONException e) {
            return null;
        }
    }

    public static Bundle toBundle(JSONObject json) {
        if (json == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value instanceof JSONObject) {
                bundle.putBundle(key, toBundle((JSONObject) value));
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value == JSONObject.NULL) {
                // JSON null keeps its key as a null string instead of dropping it.
                bundle.putString(key, null);
            } else {
                // A JSONArray lands here and is stored as its JSON text, so [1,2] becomes the
                // string "[1,2]".
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }

    public static WritableMap toWritableMap(Bundle bundle) {
        WritableMap map = Arguments.createMap();
        if (bundle == null) {
            return map;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value == null) {
                map.putNull(key);
            } else if (value instanceof Bundle) {
                map.putMap(key, toWritableMap((Bundle) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Number) {
                // Every number becomes a double here, so an int 3 stored by toBundle comes back as
                // 3.0.
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof List) {
                WritableArray array = Arguments.createArray();
                for (Object item : (List<?>) value) {
                    // Each item is pushed as its String.valueOf text, so numbers arrive in JS as
                    // strings and a null item as "null".
                    array.pushString(String.valueOf(item));
                }
                map.putArray(key, array);
            } else {
                map.putString(key, value.toString());
            }
        }
        return map;
    }
}

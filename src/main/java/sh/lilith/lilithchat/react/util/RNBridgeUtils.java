package sh.lilith.lilithchat.react.util;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

/**
 * Builds the maps handed to the React Native UI and reads the maps it hands back. A missing or null
 * key reads as 0, false, null or the given default.
 */
public class RNBridgeUtils {
    public static WritableMap createMap() {
        return Arguments.createMap();
    }

    public static WritableArray createArray() {
        return Arguments.createArray();
    }

    /** A map to change that holds what the map holds (null for null). */
    public static WritableMap copyMap(ReadableMap map) {
        if (map == null) {
            return null;
        }
        WritableMap copy = createMap();
        copy.merge(map);
        return copy;
    }

    private static boolean has(ReadableMap map, String key) {
        return map != null && map.hasKey(key) && !map.isNull(key);
    }

    public static double getNumber(ReadableMap map, String key) {
        return has(map, key) && map.getType(key) == ReadableType.Number ? map.getDouble(key) : 0;
    }

    public static int getInt(ReadableMap map, String key) {
        return (int) getNumber(map, key);
    }

    public static long getLong(ReadableMap map, String key) {
        return (long) getNumber(map, key);
    }

    /** An array's number at an index (0 when null or no number). */
    public static long getLong(ReadableArray array, int index) {
        return array.isNull(index) || array.getType(index) != ReadableType.Number ? 0 : (long) array.getDouble(index);
    }

    public static int getInt(ReadableArray array, int index) {
        return (int) getLong(array, index);
    }

    public static int optInt(ReadableMap map, String key, int defaultValue) {
        return has(map, key) ? getInt(map, key) : defaultValue;
    }

    public static boolean getBoolean(ReadableMap map, String key) {
        return optBoolean(map, key, false);
    }

    public static boolean optBoolean(ReadableMap map, String key, boolean defaultValue) {
        return has(map, key) && map.getType(key) == ReadableType.Boolean ? map.getBoolean(key) : defaultValue;
    }

    public static String getString(ReadableMap map, String key) {
        return optString(map, key, null);
    }

    public static String optString(ReadableMap map, String key, String defaultValue) {
        return has(map, key) && map.getType(key) == ReadableType.String ? map.getString(key) : defaultValue;
    }

    public static ReadableMap getMap(ReadableMap map, String key) {
        return has(map, key) && map.getType(key) == ReadableType.Map ? map.getMap(key) : null;
    }
}

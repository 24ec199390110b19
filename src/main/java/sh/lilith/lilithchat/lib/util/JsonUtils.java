package sh.lilith.lilithchat.lib.util;

import org.json.JSONObject;

public class JsonUtils {
    /** The long at key, also when the JSON holds it as a string; 0 when absent or not a number. */
    public static long optLong(JSONObject json, String key) {
        Object value = json.opt(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0 : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

package sh.lilith.lilithchat.service.identity;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The ids the chat gives the IM server for this install: an open id made once and kept, and the last
 * advertising id read.
 */
public class DeviceIdStore {
    private static final String PREFS = "lilithchat_device_ids";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized String getOpenId(Context context) {
        String openId = prefs(context).getString("open_id", null);
        if (openId == null) {
            openId = UUID.randomUUID().toString();
            prefs(context).edit().putString("open_id", openId).apply();
        }
        return openId;
    }

    public static String getGoogleAid(Context context) {
        return prefs(context).getString("google_aid", "");
    }

    public static void saveGoogleAid(Context context, String googleAid) {
        prefs(context).edit().putString("google_aid", googleAid).apply();
    }
}

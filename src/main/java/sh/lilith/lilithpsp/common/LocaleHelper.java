package sh.lilith.lilithpsp.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The support page's language, and the ids it keeps on the device (the player's open id and a
 * visitor id for players not logged in).
 */
public final class LocaleHelper {
    private static final String PREFS = "lilith_psp_locale";
    private static final String KEY_OPEN_ID = "lilith_open_id";
    private static final String KEY_VISITOR_UUID = "visitor_uuid";

    private LocaleHelper() {
    }

    /** Sets the default locale and the context's resources to the language (and country). */
    @SuppressWarnings("deprecation")
    public static void setLocale(Context context, String language, String country) {
        Locale locale = new Locale(language, country == null ? "" : country);
        Locale.setDefault(locale);
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * The context an activity of the support page starts from: in the page's language
     * (Config.locale, "language_COUNTRY"), or as it is when none is set.
     */
    public static Context onAttach(Context context) {
        String locale = Config.getInstance().locale;
        if (locale == null || locale.isEmpty()) {
            return context;
        }
        String[] parts = locale.split("_");
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(parts[0], parts.length > 1 ? parts[1] : ""));
        return context.createConfigurationContext(configuration);
    }

    public static void localSaveLilithOpenId(Context context, String openId) {
        prefs(context).edit().putString(KEY_OPEN_ID, openId).apply();
    }

    public static String getLocalLilithOpenId(Context context) {
        return prefs(context).getString(KEY_OPEN_ID, "");
    }

    public static void localSaveVisitorUUid(Context context, String uuid) {
        prefs(context).edit().putString(KEY_VISITOR_UUID, uuid).apply();
    }

    public static String getLocalVisitorUUid(Context context) {
        return prefs(context).getString(KEY_VISITOR_UUID, "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

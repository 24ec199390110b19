package sh.lilith.lilithchat.service.locale;

import android.content.Context;

/** The chat's locale as last given by the game, kept across starts ("zh_CN", or "en" with no country). */
public class LocaleStore {
    private static final String PREFS = "lilithchat_locale";

    public static String getSavedLocale(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("locale", "");
    }

    public static void saveLocale(Context context, String language, String country) {
        String locale = country == null || country.isEmpty() ? language : language + "_" + country;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("locale", locale).apply();
    }
}

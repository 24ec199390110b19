package sh.lilith.lilithchat.base.context;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

import sh.lilith.lilithchat.service.locale.LocaleStore;

/** The host's context in the chat's language: the locale the game last gave the chat, when it gave one. */
public class ContextHelper {
    public static Context wrap(Context base) {
        String saved = LocaleStore.getSavedLocale(base);
        if (saved.isEmpty()) {
            return base;
        }
        String[] parts = saved.split("_");
        Locale locale = parts.length >= 2 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return new ContextWrapper(base.createConfigurationContext(config));
    }
}

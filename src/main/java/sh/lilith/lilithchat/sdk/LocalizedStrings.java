package sh.lilith.lilithchat.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import sh.lilith.lilithchat.service.host.ActivityHolder;

/**
 * The chat's texts: the string resources of the chat's language ({@link #setLocale}, else the
 * device's), read through the context of the activity that hosts the chat: the text of a name is the string
 * resource "lilithchat_sdk_" + name. A name with no string resource, or asked before the chat has a
 * context, reads as itself.
 */
public class LocalizedStrings {
    private static final LocalizedStrings INSTANCE = new LocalizedStrings();
    private volatile Locale locale;

    public static LocalizedStrings getInstance() {
        return INSTANCE;
    }

    public void setLocale(String language, String country) {
        locale = country == null ? new Locale(language) : new Locale(language, country);
    }

    public static String get(String name) {
        return getString(name);
    }

    public static String getString(String name) {
        Context context = ActivityHolder.getContext();
        if (context == null) {
            return name;
        }
        Resources res = context.getResources();
        if (INSTANCE.locale != null) {
            Configuration config = new Configuration(res.getConfiguration());
            config.setLocale(INSTANCE.locale);
            res = context.createConfigurationContext(config).getResources();
        }
        int id = res.getIdentifier("lilithchat_sdk_" + name, "string", context.getPackageName());
        return id == 0 ? name : res.getString(id);
    }
}

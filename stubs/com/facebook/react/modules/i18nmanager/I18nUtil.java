package com.facebook.react.modules.i18nmanager;

import android.content.Context;

/** Stand-in for React Native's I18nUtil: whether the app allows right-to-left layout, kept in its preferences. */
public class I18nUtil {
    private static final I18nUtil INSTANCE = new I18nUtil();

    public static I18nUtil getInstance() {
        return INSTANCE;
    }

    public void allowRTL(Context context, boolean allowRTL) {
        context.getSharedPreferences("com.facebook.react.modules.i18nmanager.I18nUtil", Context.MODE_PRIVATE)
                .edit().putBoolean("RCTI18nUtil_allowRTL", allowRTL).apply();
    }
}

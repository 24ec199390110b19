/*
 * Keeps the latest device Configuration in a static field for keyboard queries; Init and
 * RefreshConfiguration both simply replace it.
 */
package com.vellavia.engine;

import android.content.res.Configuration;

public class ConfigureHandler {
    public static Configuration conf;

    /**
     * Init must run first, since conf is null until then.
     */
    public static boolean HasExternalKeyboard() {
        return conf.keyboard == Configuration.KEYBOARD_QWERTY;
    }

    /**
     * Like HasExternalKeyboard, this throws NullPointerException if Init has not yet run.
     */
    public static int GetKeyboardType() {
        return conf.keyboard;
    }

    public static void Init(Configuration config) {
        conf = config;
    }

    public static void RefreshConfiguration(Configuration config) {
        conf = config;
    }
}

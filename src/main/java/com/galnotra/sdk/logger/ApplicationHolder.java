package com.galnotra.sdk.logger;

import android.content.Context;

import com.galnotra.sdk.base.config.SDKConfig;

/**
 * Gives the legacy logger the application context, the one the SDK was initialised with.
 */
public final class ApplicationHolder {
    private static final ApplicationHolder INSTANCE = new ApplicationHolder();

    private ApplicationHolder() {
    }

    public static ApplicationHolder getInstance() {
        return INSTANCE;
    }

    /** Null before SDKConfig.init. */
    public Context get() {
        return SDKConfig.INSTANCE.getContext();
    }
}

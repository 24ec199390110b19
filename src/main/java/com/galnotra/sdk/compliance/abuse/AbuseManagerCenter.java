package com.galnotra.sdk.compliance.abuse;

import com.galnotra.sdk.base.ComponentCenter;
import com.galnotra.sdk.base.LifeCycleInterface;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.common.util.LLog;

/**
 * Holds the anti-addiction (abuse prevention) dialog manager of this build: the abroad one for
 * foreign builds, the domestic one otherwise. Set up by SDKRuntime.initAbuseManager in the UI build.
 */
public class AbuseManagerCenter extends ComponentCenter<LifeCycleInterface> {

    private static final String TAG = "AbuseManagerCenter";

    public static final int DOMESTIC_ABUSE_MANAGER = 0;
    public static final int ABROAD_ABUSE_MANAGER = 1;

    public void initManagers() {
        LifeCycleInterface manager = getComponent(SDKConfig.INSTANCE.isForeign() ? ABROAD_ABUSE_MANAGER : DOMESTIC_ABUSE_MANAGER);
        if (manager != null) {
            manager.onCreate();
        }
    }

    @Override
    protected LifeCycleInterface createComponent(int componentType) {
        try {
            // Loaded by name so a build without the compliance UI still runs; a missing class
            // gives null.
            switch (componentType) {
                case DOMESTIC_ABUSE_MANAGER: {
                    Class<?> clazz = Class.forName("com.galnotra.sdk.domestic.abuse.AbusePreventionDialogManager");
                    return (LifeCycleInterface) clazz.getMethod("getInstance").invoke(null);
                }
                case ABROAD_ABUSE_MANAGER: {
                    Class<?> clazz = Class.forName("com.galnotra.sdk.abroad.abuse.AbusePreventionDialogManager");
                    return (LifeCycleInterface) clazz.getDeclaredConstructor().newInstance();
                }
                default:
                    return null;
            }
        } catch (Exception e) {
            LLog.w(TAG, "createComponent fail " + e);
            return null;
        }
    }
}

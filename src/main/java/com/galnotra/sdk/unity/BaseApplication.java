/*
 * At startup, picks which LilithSDK class to initialize by reading the "lilith.sdk.entry" manifest
 * meta-data, loading that class by name and accepting it only if it is LilithSDK or a subclass.
 * Failing that, it uses LilithSDK itself. The chosen class goes to getInstance and then to init
 * with this Application, while onTerminate calls unInit.
 */
package com.galnotra.sdk.unity;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.galnotra.sdk.LilithSDK;

public class BaseApplication extends Application {
    private static final String ENTRY_NAME = "lilith.sdk.entry";

    @Override
    public void onCreate() {
        super.onCreate();

        Class<? extends LilithSDK> entryClass = null;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                                                                             PackageManager.GET_META_DATA);
            String entryName = appInfo.metaData != null ? appInfo.metaData.getString(ENTRY_NAME) : null;
            if (entryName != null) {
                Class c = Class.forName(entryName);
                if (LilithSDK.class.isAssignableFrom(c)) {
                    entryClass = c;
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Covers a missing meta-data value, a failed lookup, an unknown class name and a class
        // that is not a LilithSDK subtype.
        if (entryClass == null) {
            entryClass = LilithSDK.class;
        }
        LilithSDK.getInstance(entryClass).init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LilithSDK.getInstance().unInit();
    }

}

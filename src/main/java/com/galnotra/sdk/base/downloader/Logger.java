/*
 * Routes log output: debug messages go to Log.d, while messages passed to re go to a log method
 * found by reflection on a singleton class, falling back to Log.e. The lookup runs once when the
 * class loads; any failure leaves both fields null, so every re call then uses Log.e.
 */
package com.galnotra.sdk.base.downloader;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

final class Logger {

    private static Object sLogInstance;
    private static Method sLogMethod;
    static {
        try {
            Class<?> cls = Class.forName("com.galnotra.sdk.LilithSDK");
            Method sInstance = cls.getDeclaredMethod("getInstance");
            sLogInstance = sInstance.invoke(null);
            sLogMethod = cls.getDeclaredMethod("log", String.class, String.class, Map.class);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void re(String tag, String msg) {
        if (sLogInstance != null && sLogMethod != null) {
            try {
                // The map argument is passed as null; return happens only when the call succeeds,
                // and caught exceptions fall through to Log.e.
                sLogMethod.invoke(sLogInstance, tag, msg, null);
                return;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        Log.e(tag, msg);
    }
}

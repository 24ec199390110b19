package sh.lilith.lilithchat.lib.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import sh.lilith.lilithchat.service.identity.DeviceIdStore;

/** What the chat's UI adapts to on this device. */
public class DeviceUtils {
    /** The id the chat knows this install by. */
    public static String getDeviceIdentifier(Context context) {
        return DeviceIdStore.getOpenId(context);
    }

    /** 0 for a device with fewer than four cores, 1 for fewer than eight, 2 for more. */
    public static int getDeviceLevel() {
        int cores = Runtime.getRuntime().availableProcessors();
        return cores < 4 ? 0 : cores < 8 ? 1 : 2;
    }

    /** The system font size in percent (100 is the normal size). */
    public static long getFontLevel(Context context) {
        return Math.round(context.getResources().getConfiguration().fontScale * 100);
    }

    public static boolean isLargeScreen(Context context) {
        return context != null && (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Whether apps keep to their own storage (Android 10 on). */
    public static boolean useScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}

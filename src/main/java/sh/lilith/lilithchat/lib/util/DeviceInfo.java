package sh.lilith.lilithchat.lib.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

/** What the chat tells the IM core about the device. */
public class DeviceInfo {
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** The language the device shows the app in. */
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    public static String getSdcardRoot() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}

/*
 * Each getter reads its value fresh on every call, with nothing cached; the version name comes
 * from the support module's Utils.
 */
package sh.lilith.lilithpsp.common.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import sh.lilith.lilithpsp.utils.Utils;

/**
 * The device fields the support page is opened with.
 */
public final class Info {

    private Info() {
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getVersionName(Context context) {
        return Utils.getVersionName(context);
    }

    /** The network's name as NetworkState gives it: wifi, mobile or unavailable. */
    @SuppressWarnings("deprecation")
    public static String getNetworkType(Context context) {
        // getSystemService may give null, so a missing manager and a missing active network both
        // end as unavailable.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkState.UNAVAILABLE.getName();
        }
        // Any connected type other than TYPE_WIFI, such as ethernet or a VPN, is reported as
        // mobile.
        return (info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkState.WIFI : NetworkState.MOBILE).getName();
    }
}

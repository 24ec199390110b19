/*
 * Classifies the active network by its transport and sends the result to the native IM core as the
 * enum's ordinal. NetworkChangeReceiver and any other caller reach the core through
 * onNetworkChanged, while isNetworkAvailable only reads the current state.
 */
package sh.lilith.lilithchat.service.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import sh.lilith.lilithchat.jni.LilithChatInternal;

/** The device's network as the IM core knows it: a change is passed on to the core, which reconnects. */
public class NetworkStateMonitor {
    /**
     * The core receives ordinal(), so reordering these constants changes the numbers it sees (NONE
     * 0, WIFI 1, MOBILE 2, OTHER 3).
     */
    public enum NetworkType { NONE, WIFI, MOBILE, OTHER }

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
        // A missing manager or null capabilities both mean NONE.
        if (caps == null) {
            return NetworkType.NONE;
        }
        // Wifi is tested before cellular, so a network with both transports reports WIFI.
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return NetworkType.WIFI;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return NetworkType.MOBILE;
        }
        return NetworkType.OTHER;
    }

    public static boolean isNetworkAvailable(Context context) {
        // A null context counts as no network rather than throwing.
        return context != null && getNetworkType(context) != NetworkType.NONE;
    }

    public static void onNetworkChanged(Context context) {
        if (context != null) {
            LilithChatInternal.setNetworkType(getNetworkType(context).ordinal());
        }
    }
}

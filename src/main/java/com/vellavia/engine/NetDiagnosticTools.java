/*
 * Registers one default-network callback with the system ConnectivityManager and turns its
 * onAvailable and onLost events into JSON messages for Lua. The static registered flag makes Init
 * take effect once per process, so later calls from any activity return at once.
 */
package com.vellavia.engine;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import org.json.JSONObject;

/**
 * Tells Lua when the device's network comes and goes ("NetDiagnostic_onNetworkChanged", connected
 * true or false), so the game can check its connection.
 */
public class NetDiagnosticTools {
    private static boolean registered = false;

    public static void Init(Activity activity) {
        if (registered) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service, registered stays false, so a later Init call tries
        // again.
        if (cm == null) {
            return;
        }
        cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                notifyLua(true);
            }

            @Override
            public void onLost(Network network) {
                notifyLua(false);
            }
        });
        registered = true;
    }

    private static void notifyLua(boolean connected) {
        // Any JSON or send error is swallowed, so that notice is lost but the callback stays
        // registered.
        try {
            AndroidUtils.SendJsonToLua(new JSONObject().put("MSG_ID", "NetDiagnostic_onNetworkChanged")
                    .put("connected", connected));
        } catch (Exception ignored) {
        }
    }
}

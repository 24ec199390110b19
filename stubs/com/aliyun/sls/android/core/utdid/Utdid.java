// Stand-in for com.aliyun.sls.android.core.utdid.Utdid of the Aliyun SLS Android SDK (not served):
// the device id of the diagnosis results, one random id kept in the app's preferences unless
// SLSAndroid.setUtdid gave one.
package com.aliyun.sls.android.core.utdid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class Utdid {
    private static final Utdid INSTANCE = new Utdid();
    private static final String PREFS = "sls_utdid";

    public static Utdid getInstance() {
        return INSTANCE;
    }

    public synchronized String getUtdid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("utdid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("utdid", id).apply();
        }
        return id;
    }

    public synchronized void setUtdid(Context context, String id) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("utdid", id).apply();
    }
}

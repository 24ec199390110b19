// Stand-in for Xiaomi's GetApps install referrer API (com.miui.referrer.api, not served), which the served
// AppsFlyer SDK loads as it starts: the listener that a connection reports its setup to.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}

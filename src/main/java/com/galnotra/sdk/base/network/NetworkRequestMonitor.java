package com.galnotra.sdk.base.network;

import com.galnotra.sdk.common.util.LLog;

/**
 * Records how long each request to the SDK server took; slow ones go to the reported log.
 */
public final class NetworkRequestMonitor {

    private static final String TAG = "NetworkRequestMonitor";
    private static final long SLOW_REQUEST_MS = 3000;

    private NetworkRequestMonitor() {
    }

    public static void sendNetworkMonitorLog(long costMs, String url) {
        if (costMs >= SLOW_REQUEST_MS) {
            LLog.re(TAG, "slow request: cost = " + costMs + "ms, url = " + url);
        } else {
            LLog.d(TAG, "request: cost = " + costMs + "ms, url = " + url);
        }
    }
}

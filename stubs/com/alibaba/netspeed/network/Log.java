// Stands in for the log client of Alibaba's network-speed SDK (com.alibaba.netspeed.network, not served),
// which the SDK's Utils (in src/main) calls when the country id moves between domestic and oversea. The
// stand-in has no upload client to rebuild: it only notes the region that Utils.isOversea() now names.
package com.alibaba.netspeed.network;

final class Log {
    private Log() {
    }

    static void tryUpdateLogClient() {
        android.util.Log.i("ns-log", "log client region: " + (Utils.isOversea() ? "oversea" : "domestic"));
    }
}

// Stand-in for Xiaomi's GetApps install referrer API (com.miui.referrer.api, not served), which the served
// AppsFlyer SDK uses as it starts (the JVM, unlike Android, needs the classes to load the SDK's code).
// The GetApps store is not on this device: a connection reports the service unavailable and is never ready.
package com.miui.referrer.api;

import android.content.Context;

public final class GetAppsReferrerClient {
    /** The setup result that AppsFlyer reads as SERVICE_UNAVAILABLE. */
    private static final int SERVICE_UNAVAILABLE = 1;

    public static final Companion Companion = new Companion();

    private GetAppsReferrerClient() {
    }

    public void startConnection(GetAppsReferrerStateListener listener) {
        listener.onGetAppsReferrerSetupFinished(SERVICE_UNAVAILABLE);
    }

    public boolean isReady() {
        return false;
    }

    public GetAppsReferrerDetails getInstallReferrer() {
        throw new IllegalStateException("not connected: the GetApps store is not on this device");
    }

    public void endConnection() {
    }

    public static final class Companion {
        private Companion() {
        }

        public Builder newBuilder(Context context) {
            return new Builder();
        }
    }

    public static final class Builder {
        private Builder() {
        }

        public GetAppsReferrerClient build() {
            return new GetAppsReferrerClient();
        }
    }
}

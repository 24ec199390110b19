package com.galnotra.sdk;

/**
 * A part that is created and destroyed with the SDK.
 */
public interface Lifecycle {
    void onCreate();

    void onDestroy();
}

package com.galnotra.sdk.base;

/**
 * A manager that is created and destroyed with the SDK.
 */
public interface LifeCycleInterface {
    void onCreate();

    void onDestroy();
}

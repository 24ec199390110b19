/*
 * Implements Lifecycle with empty onCreate and onDestroy, so both calls do nothing.
 */
package com.galnotra.sdk;

public class NativeCrashHandler implements Lifecycle {

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {

    }
}

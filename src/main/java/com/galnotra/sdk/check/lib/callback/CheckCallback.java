package com.galnotra.sdk.check.lib.callback;

/**
 * Receives the device risk score.
 */
public interface CheckCallback {
    void checkScore(int score);
}

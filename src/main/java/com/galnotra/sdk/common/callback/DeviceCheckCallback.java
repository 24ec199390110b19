package com.galnotra.sdk.common.callback;

/**
 * Receives the device risk score.
 */
public interface DeviceCheckCallback {
    void checkScore(int score);
}

package com.galnotra.sdk.common.callback;

/**
 * The caller's callback of LilithSDK.queryDeviceIdIsRegister.
 */
public interface DeviceQueryCallback {
}

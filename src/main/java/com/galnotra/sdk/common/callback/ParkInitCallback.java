package com.galnotra.sdk.common.callback;

/**
 * The result of the SDK's config init.
 */
public interface ParkInitCallback {
    void initSuccess();

    void initFail(String errMsg);
}

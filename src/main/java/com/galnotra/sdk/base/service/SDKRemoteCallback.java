package com.galnotra.sdk.base.service;

import android.os.Bundle;

/**
 * The result of a facade call that the game gets back, with its data in a Bundle.
 */
public interface SDKRemoteCallback {
    void onResult(boolean success, int code, Bundle data);
}

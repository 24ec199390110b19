package com.galnotra.sdk.common.util;

import android.os.Bundle;

import java.io.IOException;

/**
 * Result of an asynchronous HttpUtil request; extra is the bundle the caller handed in.
 */
public interface HttpRequestListener {

    void onSuccess(int responseCode, String response, Bundle extra);

    void onFail(int responseCode, IOException exception, Bundle extra);
}

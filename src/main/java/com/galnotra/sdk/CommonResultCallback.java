package com.galnotra.sdk;

/**
 * A string result of an SDK query, such as the Firebase id or the OAID.
 */
public interface CommonResultCallback {
    void onSuccess(String result);

    void onFail(int errCode, String errMsg);

    /** A result that is always delivered, empty when nothing could be read. */
    default void onCallback(String result) {
        onSuccess(result);
    }
}

package com.galnotra.sdk;

/**
 * A string result of an SDK query, such as the Firebase id or the OAID. A caller that only wants
 * the result passes a lambda (onSuccess); a failure is then dropped.
 */
public interface CommonResultCallback {
    void onSuccess(String result);

    default void onFail(int errCode, String errMsg) {
    }

    /** A result that is always delivered, empty when nothing could be read. */
    default void onCallback(String result) {
        onSuccess(result);
    }
}

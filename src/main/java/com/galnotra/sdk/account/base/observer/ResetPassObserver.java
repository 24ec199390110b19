package com.galnotra.sdk.account.base.observer;

import com.galnotra.sdk.base.observer.BaseObserver;

import org.json.JSONObject;

import java.util.Map;

/**
 * Receives the result of a password reset, which logs the user in again, as the handlers notify
 * it: {action, success, errCode, request params, response}.
 */
public abstract class ResetPassObserver extends BaseObserver {
    /** The account command that HttpsConstants leaves out between activate (5) and bind (7). */
    private static final int ACTION_RESET_PASS = 6;

    @Override
    public void onUpdate(int code, Object[] objs) {
        ProtoResult result = code == ACTION_RESET_PASS ? ProtoResult.of(objs) : null;
        if (result != null && result.success) {
            onSuccess(result.errCode, result.request, result.response);
        }
    }

    protected void onSuccess(int errCode, Map<String, String> request, JSONObject response) {
    }
}

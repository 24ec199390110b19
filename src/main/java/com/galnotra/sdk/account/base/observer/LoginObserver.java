package com.galnotra.sdk.account.base.observer;

import com.galnotra.sdk.base.observer.BaseObserver;

import org.json.JSONObject;

import java.util.Map;

/**
 * Receives the results of the login requests (action 1, and 8 for login-bind) that LoginHandler
 * sends to the internal observers as {action, success, errCode, request params, response}.
 */
public abstract class LoginObserver extends BaseObserver {
    private static final int ACTION_LOGIN = 1;
    private static final int ACTION_LOGIN_BIND = 8;

    @Override
    public void onUpdate(int code, Object[] objs) {
        if (code != ACTION_LOGIN && code != ACTION_LOGIN_BIND) {
            return;
        }
        ProtoResult result = ProtoResult.of(objs);
        if (result == null) {
            return;
        }
        if (result.success) {
            onSuccess(result.errCode, result.request, result.response);
        } else {
            onFail(result.errCode, result.request, result.response);
        }
    }

    protected void onSuccess(int errCode, Map<String, String> request, JSONObject response) {
    }

    protected void onFail(int errCode, Map<String, String> request, JSONObject response) {
    }
}

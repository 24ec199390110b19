/*
 * Turns the raw captcha-check update into one of two hooks, both empty until a subclass overrides
 * them.
 */
package com.galnotra.sdk.captcha;

import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.common.constant.BroadcastConstants;

import org.json.JSONObject;

import java.util.Map;

/**
 * Receives the result of {@link CaptchaVerifyCodeHandler}'s check: onSuccess with the server's
 * data, or onFailed with its error code.
 */
public abstract class CaptchaVerifyCodeObserver extends BaseObserver {

    @Override
    @SuppressWarnings("unchecked")
    public void onUpdate(int code, Object[] objs) {
        // Updates with another code, fewer than four slots, or no Boolean flag and Integer code in
        // the first two slots are dropped silently.
        if (code != BroadcastConstants.TYPE_VERIFY_CODE_CALLBACK || objs.length < 4
                || !(objs[0] instanceof Boolean) || !(objs[1] instanceof Integer)) {
            return;
        }
        Map<String, String> params = (Map<String, String>) objs[2];
        // A true flag with no JSONObject in slot 3 still goes to onFailed.
        if ((Boolean) objs[0] && objs[3] instanceof JSONObject) {
            onSuccess(code, params, (JSONObject) objs[3]);
        } else {
            onFailed(code, params, (Integer) objs[1]);
        }
    }

    protected void onSuccess(int actionId, Map<String, String> params, JSONObject data) {
    }

    protected void onFailed(int actionId, Map<String, String> params, int retCode) {
    }
}

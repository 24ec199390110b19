/*
 * Unpacks the handler's result array and dispatches it to onSuccess or onFailed, ignoring other
 * command codes and short arrays.
 */
package com.galnotra.sdk.gamekit.mobilescore;

import com.galnotra.sdk.base.observer.BaseObserver;

import org.json.JSONObject;

import java.util.Map;

/**
 * Receives MobileScoreHandler's results, sent to the internal observers as
 * {47, success, errCode, request params, response}.
 */
public abstract class MobileScoreObserver extends BaseObserver {

    @Override
    @SuppressWarnings("unchecked")
    public void onUpdate(int code, Object[] objs) {
        if (code != MobileScoreHandler.CMD_MOBILE_SCORE || objs == null || objs.length < 4) {
            return;
        }
        // Only an exact Boolean.TRUE counts as success; any other value, including null, goes to
        // onFailed.
        if (Boolean.TRUE.equals(objs[0])) {
            onSuccess((JSONObject) objs[3]);
        } else {
            // objs[2] holds the request params and objs[1] the error code.
            onFailed((Map<String, String>) objs[2], (Integer) objs[1]);
        }
    }

    protected abstract void onSuccess(JSONObject data);

    protected abstract void onFailed(Map<String, String> requestParams, int code);
}

/*
 * Passes on only the two token commands of ThirdAuthHandler, parsed by ProtoResult, to onSuccess
 * or onFail, which every subclass must implement.
 */
package com.galnotra.sdk.account.base.observer;

import com.galnotra.sdk.account.base.handler.ThirdAuthHandler;
import com.galnotra.sdk.base.observer.BaseObserver;

import org.json.JSONObject;

import java.util.Map;

/**
 * Receives the results of the third-party auth requests that ThirdAuthHandler sends (Twitter
 * request token and access token).
 */
public abstract class ThirdAuthObserver extends BaseObserver {

    @Override
    public void onUpdate(int code, Object[] objs) {
        if (code != ThirdAuthHandler.CMD_TWITTER_REQUEST_TOKEN && code != ThirdAuthHandler.CMD_TWITTER_ACCESS_TOKEN) {
            return;
        }
        ProtoResult result = ProtoResult.of(objs);
        if (result == null) {
            return;
        }
        // Success also needs a response: a successful result without a JSONObject is reported
        // through onFail with -1 instead of its own code.
        if (result.success && result.response != null) {
            onSuccess(result.request, result.response);
        } else {
            onFail(result.request, result.success ? -1 : result.errCode);
        }
    }

    protected abstract void onSuccess(Map<String, String> extraInfo, JSONObject data);

    protected abstract void onFail(Map<String, String> extraInfo, int errCode);
}

/*
 * Filters observer updates down to three action codes and turns their argument arrays into typed
 * callbacks for subclasses. ProtoResult parses the arguments. Actions 7 and 320 share onSuccess
 * and onFail with the response, while 321 goes to the unbind callbacks without it. Each callback
 * does nothing unless a subclass overrides it.
 */
package com.galnotra.sdk.account.base.observer;

import com.galnotra.sdk.base.observer.BaseObserver;

import org.json.JSONObject;

import java.util.Map;

/**
 * Receives the results of BindHandler's requests: binding an account (action 7) and linking Play
 * Games (320) end in onSuccess or onFail, unlinking Play Games (321) in onUnBindSuccess or
 * onUnBindFail.
 */
public abstract class BindObserver extends BaseObserver {
    private static final int ACTION_BIND = 7;
    private static final int ACTION_LINK_GPS = 320;
    private static final int ACTION_UNLINK_GPS = 321;

    @Override
    public void onUpdate(int code, Object[] objs) {
        // Other action codes are ignored.
        if (code != ACTION_BIND && code != ACTION_LINK_GPS && code != ACTION_UNLINK_GPS) {
            return;
        }
        ProtoResult result = ProtoResult.of(objs);
        // Arguments that do not start with a Boolean and an Integer are dropped, and no callback
        // fires.
        if (result == null) {
            return;
        }
        // The unbind path passes no response object, even when the arguments carry one.
        if (code == ACTION_UNLINK_GPS) {
            if (result.success) {
                onUnBindSuccess(result.errCode, result.request);
            } else {
                onUnBindFail(result.errCode, result.request);
            }
        } else if (result.success) {
            onSuccess(result.errCode, result.request, result.response);
        } else {
            onFail(result.errCode, result.request, result.response);
        }
    }

    protected void onSuccess(int errCode, Map<String, String> request, JSONObject response) {
    }

    protected void onFail(int errCode, Map<String, String> request, JSONObject response) {
    }

    protected void onUnBindSuccess(int errCode, Map<String, String> request) {
    }

    protected void onUnBindFail(int errCode, Map<String, String> request) {
    }
}

package com.galnotra.sdk.base.share;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.service.SDKRemoteCallback;
import com.galnotra.sdk.common.util.LLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps the callbacks of actions run in another activity (ActionHandleActivity) under a string key
 * that travels in the intent, and delivers the result to the callback of that key once.
 */
public class RemoteCallbackManager {
    private static final String TAG = "RemoteCallbackManager";

    private static final RemoteCallbackManager INSTANCE = new RemoteCallbackManager();

    private final Map<String, SDKRemoteCallback> mCallbacks = new ConcurrentHashMap<>();
    private final AtomicInteger mNextKey = new AtomicInteger();

    public static RemoteCallbackManager getInstance() {
        return INSTANCE;
    }

    private RemoteCallbackManager() {
    }

    /**
     * Returns the key for the callback, or null when there is no callback to keep.
     */
    public String registerRemoteCallback(SDKRemoteCallback callback) {
        if (callback == null) {
            return null;
        }
        String key = "remote_callback_" + mNextKey.incrementAndGet();
        mCallbacks.put(key, callback);
        return key;
    }

    public SDKRemoteCallback popRemoteCallback(String key) {
        return TextUtils.isEmpty(key) ? null : mCallbacks.remove(key);
    }

    /**
     * The callback is removed before it is called, so a key gets at most one result.
     */
    public void callbackRemote(String key, boolean success, int code, Bundle data) {
        SDKRemoteCallback callback = popRemoteCallback(key);
        if (callback == null) {
            return;
        }
        try {
            callback.onResult(success, code, data != null ? data : new Bundle());
        } catch (Exception e) {
            LLog.w(TAG, "callbackRemote:", e);
        }
    }
}

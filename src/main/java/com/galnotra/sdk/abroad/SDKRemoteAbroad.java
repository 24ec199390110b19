package com.galnotra.sdk.abroad;

import android.content.Context;
import android.content.Intent;

import com.galnotra.sdk.RemoteServiceBase;
import com.galnotra.sdk.common.util.LLog;

/**
 * The binder that SDKRemoteService hands out in the foreign build (lilith_sdk_is_foreign); each
 * bind and unbind of a client is traced with the action it bound with.
 */
public class SDKRemoteAbroad extends RemoteServiceBase {
    private static final String TAG = "SDKRemoteAbroad";

    SDKRemoteAbroad(Context context) {
        super(context);
    }

    @Override
    public void bind(Intent intent) {
        LLog.reportTraceLog(TAG, "bind " + (intent == null ? null : intent.getAction()));
    }

    @Override
    public void unbind(Intent intent) {
        LLog.reportTraceLog(TAG, "unbind " + (intent == null ? null : intent.getAction()));
    }
}

package com.galnotra.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;

/**
 * The binder that SDKRemoteService hands to the processes that bind to it.
 */
public abstract class RemoteServiceBase extends Binder {
    protected final Context mContext;

    public RemoteServiceBase(Context context) {
        mContext = context;
    }

    public abstract void bind(Intent intent);

    public void unbind(Intent intent) {
    }
}

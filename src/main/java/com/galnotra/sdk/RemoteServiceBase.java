package com.galnotra.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;

/**
 * The binder that SDKRemoteService hands to the processes that bind to it.
 */
public abstract class RemoteServiceBase extends Binder {
    public RemoteServiceBase(Context context) {
    }

    public abstract void bind(Intent intent);

    public void unbind(Intent intent) {
    }
}

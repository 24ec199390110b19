/*
 * Bound service that picks one of two RemoteServiceBase implementations by class name at bind
 * time, based on a boolean config flag, and returns the new instance as the binder. If any step of
 * loading or constructing it throws, the service falls back to SDKRemoteNull, so both of those
 * paths hand back a non-null binder. onUnbind forwards to whichever instance was stored last.
 */
package com.galnotra.sdk.base.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.RemoteServiceBase;

import java.lang.reflect.Constructor;

public class SDKRemoteService extends Service {
    public static final String TAG = "SDKRemoteService";

    /**
     * Kept so that onUnbind can reach the instance created in onBind; it stays null until the
     * first bind.
     */
    public RemoteServiceBase remote;

    @Override
    public IBinder onBind(final Intent intent) {
        final String remoteName;
        if (AppUtils.getConfigValue(this, "lilith_sdk_is_foreign", false)) {
            remoteName = "com.galnotra.sdk.abroad.SDKRemoteAbroad";
        } else {
            remoteName = "com.galnotra.sdk.domestic.SDKRemoteDomestic";
        }

        if (!TextUtils.isEmpty(remoteName))
            try {
                final Class<?> mclass = Class.forName(remoteName);
                // The class must have a constructor that takes exactly one Context. A private
                // constructor also works because of setAccessible below.
                @SuppressWarnings("unchecked") final Constructor<RemoteServiceBase> con = (Constructor<RemoteServiceBase>) mclass
                        .getDeclaredConstructor(Context.class);
                con.setAccessible(true);
                remote = con.newInstance(this);
                remote.bind(intent);
                return remote;
            } catch (final Exception e) {
                LLog.w(TAG, "onBind:", e);
                remote = new SDKRemoteNull(this);
                remote.bind(intent);
                return remote;
            }
        else {
            return null;
        }

    }

    @Override
    public boolean onUnbind(final Intent intent) {
        if (remote != null) {
            remote.unbind(intent);
        }
        return super.onUnbind(intent);
    }
}

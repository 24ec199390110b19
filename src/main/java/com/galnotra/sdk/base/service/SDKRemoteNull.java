/*
 * Fallback remote binding whose bind ignores the intent; it is used when the real implementation
 * cannot be loaded.
 */
package com.galnotra.sdk.base.service;

import android.content.Context;
import android.content.Intent;

import com.galnotra.sdk.RemoteServiceBase;

public class SDKRemoteNull extends RemoteServiceBase {

    public SDKRemoteNull(final Context context) {
        super(context);
    }

    @Override
    public void bind(final Intent intent) {

    }
}

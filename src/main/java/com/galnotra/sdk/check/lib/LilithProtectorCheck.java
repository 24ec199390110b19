/*
 * Static entry points delegating to the DeviceRiskChecker singleton: evaluate's int result, or
 * check with a callback.
 */
package com.galnotra.sdk.check.lib;

import android.content.Context;

import com.galnotra.sdk.check.lib.callback.CheckCallback;

public class LilithProtectorCheck {
    public static int check(Context context) {
        return DeviceRiskChecker.getInstance().evaluate(context);
    }

    public static void check(Context context, CheckCallback callback) {
        DeviceRiskChecker.getInstance().check(context, callback);
    }
}

/*
 * Adds shared behaviour for concrete SDK classes on top of the throwing base. It opens the captcha
 * screen as an activity and wraps SDKRemoteCallback results in a Bundle. It also turns the public
 * lifecycle and key reporting hooks into no-ops.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.galnotra.sdk.base.activity.LilithCaptchaActivity;
import com.galnotra.sdk.base.service.SDKRemoteCallback;
import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

public abstract class LilithSDKProxy extends LilithSDKInterface {
    private static final String TAG = "LilithSDKProxy";
    /**
     * 打开验证码页面
     * @param activity
     */
    @Override
    public void showCaptcha(Activity activity) {
        // A null activity returns quietly instead of throwing, and no trace log is written.
        if (activity == null) {
            return;
        }

        LLog.reportTraceLog(TAG, "showCaptcha");
        Intent intent = new Intent(activity, LilithCaptchaActivity.class);
        activity.startActivity(intent);
    }

    protected final void callbackRemote(SDKRemoteCallback callback, boolean success, int code, String errMsg,
                                        Bundle data) {
        if (callback != null) {
            // A fresh Bundle is built on each call, so the caller's data Bundle is not modified.
            Bundle bundle = new Bundle();

            // Entries from data are copied first, so a later errMsg overwrites any errMsg key
            // already in data.
            if (data != null) {
                bundle.putAll(data);
            }

            // Null or empty messages are left out rather than stored as empty strings.
            if (!TextUtils.isEmpty(errMsg)) {
                bundle.putString("errMsg", errMsg);
            }

            // Exceptions from the callback are logged and swallowed, so a failing receiver cannot
            // break the code reporting the result.
            try {
                callback.onResult(success, code, bundle);
            } catch (Exception e) {
                LLog.w(TAG, "callbackRemote:", e);
            }
        }
    }

    public Map<String, String> getDapInfo(Context context) {
        return null;
    }

    public String getForceUpdateUrl(String extt) {
        return "";
    }

    @Override
    public void reportResume(Activity activity) {
        // NO-OP
    }

    @Override
    public void reportPause(Activity activity) {
        // NO-OP
    }

    @Override
    public void reportStart(Activity activity) {
        // NO-OP
    }

    @Override
    public void reportOnCreate(Activity activity) {
        // NO-OP
    }

    @Override
    public void reportStop(Activity activity) {
        // NO-OP
    }

    @Override
    public void reportOnNewIntent(Activity activity, Intent intent) {
        // NO-OP
    }

    @Override
    public void reportKeyUpEvent(Activity activity, int keyCode, KeyEvent event) {
        // NO-OP
    }
}

/*
 * Shows the captcha dialog and turns its JSON result into one observer notification, then
 * finishes. A missing app id skips the dialog and reports failure at once. The dialog cannot be
 * cancelled by touch or by back; keys and joystick motion go to FocusNavHelper with this
 * activity's trackers. onDestroy dismisses a dialog that is still showing and clears the trackers.
 */
package com.galnotra.sdk.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.ui.DirectionalInputTracker;
import com.galnotra.sdk.base.ui.FocusNavHelper;
import com.galnotra.sdk.base.ui.KeyPressTracker;
import com.galnotra.sdk.common.util.LLog;
import com.tencent.captchasdk.CaptchaDialog;
import com.tencent.captchasdk.param.TencentCaptchaParams;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The game's captcha (LilithSDK.showCaptcha): a Tencent captcha with the configured captcha app
 * id. The outcome goes to the game observers as SDKObserver.onCaptchaResultCallback(success,
 * errorCode, msg), msg being {"ticket","randstr"} on success; then the screen closes.
 */
public class LilithCaptchaActivity extends Activity {
    private static final String TAG = "LilithCaptchaActivity";

    /**
     * Per-screen input state handed to FocusNavHelper. Both trackers are cleared in onDestroy.
     */
    private final KeyPressTracker captchaKeyPresses = new KeyPressTracker();
    private final DirectionalInputTracker captchaDirectionalInputs = new DirectionalInputTracker();
    private CaptchaDialog captchaDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = SDKConfig.INSTANCE.getConfigParams().getCaptchaAppId();
        // captchaDialog stays null on this path, and onDestroy allows for that.
        if (TextUtils.isEmpty(appId)) {
            LLog.reportTraceLog("page_captcha", "captcha", "tCaptchaId=null");
            finishWithResult(false, 10990102, "");
            return;
        }
        // The same user cookie as the verify screen: URL-encoded {"userLanguage":"<lang>"}.
        String userCookie = "";
        // Without a locale, or if encoding fails, the cookie stays an empty string. For the locale
        // "en", the JSON before encoding is {"userLanguage":"en"}.
        Locale l = SDKConfig.INSTANCE.getLocale();
        if (l != null) {
            try {
                userCookie = URLEncoder.encode(new JSONObject().put("userLanguage", l.getLanguage()).toString(), "utf-8");
            } catch (Exception e) {
                LLog.w(TAG, "user cookie", e);
            }
        }
        final CaptchaDialog dialog = new CaptchaDialog(this, new TencentCaptchaParams(appId, userCookie), json -> {
            // A missing ret reads as -1, which falls through to the 10990100 branch.
            int ret = json.optInt("ret", -1);
            LLog.reportTraceLog("click_captcha_complete", "captcha", "json_object=" + json);
            if (ret == 0) {
                JSONObject msg = new JSONObject();
                try {
                    // A missing ticket or randstr is sent as an empty string.
                    msg.put("ticket", json.optString("ticket", ""));
                    msg.put("randstr", json.optString("randstr", ""));
                } catch (Exception ignored) {
                }
                finishWithResult(true, 0, msg.toString());
            } else if (ret == -1001) {
                // 10990106 is passed through; every other cancel is reported as 10990103.
                int errorCode = json.optInt("errorCode");
                // A missing errorCode reads as 0 and is reported as 10990103.
                finishWithResult(false, errorCode == 10990106 ? 10990106 : 10990103, "");
            } else {
                finishWithResult(false, 10990100, "");
            }
        });
        captchaDialog = dialog;
        // Neither back nor an outside touch closes the dialog on its own. It ends through the
        // result callback or onDestroy.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // handleDialogKey's return value decides whether the dialog consumes the key.
        dialog.setOnKeyListener((d, keyCode, event) ->
                FocusNavHelper.handleDialogKey(dialog, captchaKeyPresses, keyCode, event, false));
        dialog.show();
        if (dialog.getWindow() != null) {
            // Joystick motion on the dialog's decor view goes to FocusNavHelper.
            dialog.getWindow().getDecorView().setOnGenericMotionListener(
                    (view, event) -> FocusNavHelper.handleJoystickMotion(event, view, captchaDirectionalInputs));
        }
    }

    private void finishWithResult(boolean success, int errorCode, String msg) {
        // Observers are notified before the screen finishes.
        Observables.getPublic().notifyCmd(49, success, errorCode, msg);
        finish();
    }

    @Override
    protected void onDestroy() {
        captchaKeyPresses.clear();
        captchaDirectionalInputs.clear();
        // A dialog still showing is dismissed before the activity goes away, so its window is not
        // leaked.
        if (captchaDialog != null && captchaDialog.isShowing()) {
            captchaDialog.dismiss();
        }
        captchaDialog = null;
        super.onDestroy();
    }
}

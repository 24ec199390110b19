/*
 * Shows a captcha dialog for service type qq. It reports the outcome as activity result code
 * 10001, or, when canHandlerServer is set, sends the captcha ticket to a server handler and
 * broadcasts the server's answer. onCreate marks the verify service as working before
 * super.onCreate, then opens the captcha, or finishes at once for any other service type. The
 * listener sorts the captcha's ret value into success (0), cancel (-1001), ret 2 and any other
 * value, and each branch ends in finishAndModifyWorkState. On the server path mObserver is added
 * before the request and removed in both of its callbacks, which then broadcast and finish.
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.ui.DirectionalInputTracker;
import com.galnotra.sdk.base.ui.FocusNavHelper;
import com.galnotra.sdk.base.ui.KeyPressTracker;
import com.galnotra.sdk.captcha.CaptchaVerifyCodeHandler;
import com.galnotra.sdk.captcha.CaptchaVerifyCodeObserver;
import com.galnotra.sdk.common.util.LLog;
import com.tencent.captchasdk.CaptchaDialog;
import com.tencent.captchasdk.CaptchaVerifyListener;
import com.tencent.captchasdk.param.TencentCaptchaParams;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证安全服务界面
 */
public class VerifyServiceActivity extends BaseVerifyServiceActivity {

    /**
     * Kept so onDestroy can dismiss it; each listener branch sets it to null once a result
     * arrives.
     */
    private CaptchaDialog tCaptchaDialog; /*!< 腾讯验证码实例 */
    /**
     * Both trackers keep input state for the dialog's key and joystick handlers and are cleared in
     * onDestroy.
     */
    private final KeyPressTracker captchaKeyPresses = new KeyPressTracker();
    private final DirectionalInputTracker captchaDirectionalInputs = new DirectionalInputTracker();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sendVerifyServiceWorkState(true);

        super.onCreate(savedInstanceState);

        if ("qq".equals(mServiceType)) {
            tencentCaptcha();
        } else {
            finishAndModifyWorkState(this, false);
        }
    }

    /**
     * 腾讯验证码
     */
    private void tencentCaptcha() {

        String tCaptchaId = SDKConfig.INSTANCE.getConfigParams().getCaptchaAppId();
        // Without a captcha app id nothing is shown: the activity finishes and a trace log records
        // it.
        if (TextUtils.isEmpty(tCaptchaId)) {
            finishAndModifyWorkState(this, false);
            LLog.reportTraceLog("page_captcha", "captcha", "tCaptchaId=null");
            return;
        }

        JSONObject userJson = new JSONObject();
        // Stays "" when the locale is null or encoding throws; the dialog is still created with
        // the empty value.
        String userCookie = "";
        Locale l = SDKConfig.INSTANCE.getLocale();
        if (l != null) {
            try {
                String lang = l.getLanguage();
                userJson.put("userLanguage", TextUtils.isEmpty(lang) ? "" : lang);
                // For language "en" the JSON is {"userLanguage":"en"}, which URL-encodes to
                // %7B%22userLanguage%22%3A%22en%22%7D.
                userCookie = URLEncoder.encode(userJson.toString(), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final CaptchaDialog dialog = new CaptchaDialog(this, new TencentCaptchaParams(tCaptchaId, userCookie), tCaptchaVerifyListener);
        tCaptchaDialog = dialog;
        // Cancel and touch-outside cannot dismiss the dialog; key events go through
        // FocusNavHelper.handleDialogKey instead.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener((d, keyCode, event) ->
                FocusNavHelper.handleDialogKey(dialog, captchaKeyPresses, keyCode, event, false));
        if (tCaptchaDialog != null && tCaptchaVerifyListener != null) {
            tCaptchaDialog.show();
            if (tCaptchaDialog.getWindow() != null) {
                // Joystick (generic motion) events on the dialog's window go to FocusNavHelper for
                // focus movement.
                tCaptchaDialog.getWindow().getDecorView().setOnGenericMotionListener(
                        (view, event) -> FocusNavHelper.handleJoystickMotion(event, view, captchaDirectionalInputs));
            }
        }
        LLog.reportTraceDebugLog("VerifyServiceActivity", "show captcha success");
    }

    @Override
    protected void onDestroy() {
        // Clears input state and closes a still-open dialog before the base teardown runs.
        captchaKeyPresses.clear();
        captchaDirectionalInputs.clear();
        if (tCaptchaDialog != null && tCaptchaDialog.isShowing()) {
            tCaptchaDialog.dismiss();
        }
        tCaptchaDialog = null;
        super.onDestroy();
    }

    /**
     * 验证码回调
     */
    private final CaptchaVerifyListener tCaptchaVerifyListener = new CaptchaVerifyListener() {
        @Override
        public void onVerifyCallback(JSONObject jsonObject) {
            // A missing ret defaults to -1 and falls to the last branch; a missing errorCode reads
            // as 0.
            int ret = jsonObject.optInt("ret", -1);
            int errorCode = jsonObject.optInt("errorCode");
            if (ret == 0) {
                String ticket = jsonObject.optString("ticket", "");
                String randStr = jsonObject.optString("randstr", "");
                LLog.reportTraceLog("click_captcha_complete", "captcha", "json_object="+jsonObject);
                tCaptchaDialog = null;

                // Without server handling, ticket, randstr and errorCode go back to the caller in
                // result 10001 with verify_state true.
                if (!canHandlerServer) {
                    Intent intent = new Intent();
                    intent.putExtra("ticket", ticket);
                    intent.putExtra("randstr", randStr);
                    intent.putExtra("error_code", errorCode);
                    intent.putExtra("server_type", "qq");
                    intent.putExtra("verify_state", true);
                    setResult(10001, intent);
                    finishAndModifyWorkState(VerifyServiceActivity.this, false);
                } else {
                    // The observer is added before the request so it receives the response; the
                    // activity stays open until one of its callbacks finishes it.
                    addObserver(mObserver);
                    HandlerFactory.get(CaptchaVerifyCodeHandler.class).sendVerifyCodeService(mServiceType, ticket, randStr, mExt, mNotifyUrl);
                }
            } else if (ret == -1001) {
                tCaptchaDialog = null;

                if (canHandlerServer) {
                    sendVerifyServiceBroadcast(VerifyServiceActivity.this, false, null, null, ret);
                } else {
                    // On cancel, error code 10990106 is passed through unchanged and any other
                    // code becomes 10990103.
                    if (errorCode == 10990106) {
                        cancelCallResult(10990106);
                    } else {
                        cancelCallResult(10990103);
                    }
                }

                LLog.reportTraceLog("click_captcha_cancel", "captcha", "json_object=" + jsonObject.toString());
                finishAndModifyWorkState(VerifyServiceActivity.this, false);
            } else if (ret == 2) {
                tCaptchaDialog = null;

                // ret 2 always answers with result 10001, empty ticket and randstr, error 10990101
                // and verify_state false, whatever canHandlerServer is.
                Intent intent = new Intent();
                intent.putExtra("ticket", "");
                intent.putExtra("randstr", "");
                intent.putExtra("error_code", 10990101);
                intent.putExtra("server_type", "qq");
                intent.putExtra("verify_state", false);
                setResult(10001, intent);
                finishAndModifyWorkState(VerifyServiceActivity.this, false);
            } else {
                tCaptchaDialog = null;

                // Any other ret: broadcast a failure carrying ret when the server path is on,
                // otherwise result 10001 with error code 10990100.
                if (canHandlerServer) {
                    sendVerifyServiceBroadcast(VerifyServiceActivity.this, false, null, null, ret);
                } else {
                    cancelCallResult(10990100);
                }

                LLog.reportTraceLog("click_captcha_cancel", "captcha", "json_object="+jsonObject.toString());
                finishAndModifyWorkState(VerifyServiceActivity.this, false);
            }
        }
    };

    private CaptchaVerifyCodeObserver mObserver = new CaptchaVerifyCodeObserver() {

        @Override
        protected void onSuccess(int actionId, Map<String, String> params, JSONObject data) {
            // Both stay "" if token is missing, since getString throws before notify_result is
            // read; if only notify_result is missing, the token is kept.
            String token = "";
            String notifyResult = "";
            try {
                token = data.getString("token");
                notifyResult = data.getString("notify_result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            deleteObserver(mObserver);
            // On success the broadcast is sent with error code -1.
            sendVerifyServiceBroadcast(VerifyServiceActivity.this, true, token, notifyResult, -1);
            finishAndModifyWorkState(VerifyServiceActivity.this, false);
        }

        @Override
        protected void onFailed(int actionId, Map<String, String> params, int retCode) {
            deleteObserver(mObserver);
            sendVerifyServiceBroadcast(VerifyServiceActivity.this, false, null, null, retCode);
            finishAndModifyWorkState(VerifyServiceActivity.this, false);
            LLog.reportTraceLog("click_captcha_cancel", "captcha", "");
        }
    };

    /**
     * Sets result 10001 with verify_state false and no ticket or randstr extras; the caller still
     * finishes the activity itself.
     */
    private void cancelCallResult(int errorCode){
        Intent intent = new Intent();
        intent.putExtra("server_type", "qq");
        intent.putExtra("error_code", errorCode);
        intent.putExtra("verify_state", false);
        setResult(10001, intent);
    }
}

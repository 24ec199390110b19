package com.galnotra.sdk.base.manager;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.common.util.LLog;

/**
 * 腾讯验证码: opens VerifyServiceActivity, which shows the captcha. With canHandlerServer the
 * activity sends the ticket to the server itself and the result reaches the SDK observers;
 * otherwise it sets result 10001 (ticket, randstr, error_code, server_type, verify_state), which
 * the caller gets in onActivityResult when it passed a request code. One captcha at a time.
 */
public class TencentCaptchaManager {
    private static final String TAG = "TencentCaptchaManager";

    public static final String EXTRA_SERVICE_TYPE = "service_type";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_NOTIFY_URL = "notify_url";
    public static final String EXTRA_EXT = "ext";
    public static final String EXTRA_CAN_HANDLER_SERVER = "can_handler_server";

    private static final TencentCaptchaManager INSTANCE = new TencentCaptchaManager();

    private volatile boolean working;

    public static TencentCaptchaManager getInstance() {
        return INSTANCE;
    }

    public void captcha(Activity activity, String serviceType, String appId, String notifyUrl, String ext,
                        boolean canHandlerServer, Integer requestCode) {
        LLog.reportTraceLog(TAG, "captcha: serviceType = " + serviceType + ", ext = " + ext);
        if (activity == null) {
            return;
        }
        // A second request while a captcha is open is dropped, so one answer belongs to one call.
        if (working) {
            LLog.w(TAG, "captcha already showing");
            return;
        }
        working = true;
        Intent intent = new Intent();
        intent.setClassName(activity, "com.galnotra.sdk.base.activity.VerifyServiceActivity");
        intent.putExtra(EXTRA_SERVICE_TYPE, serviceType);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_NOTIFY_URL, notifyUrl);
        intent.putExtra(EXTRA_EXT, ext);
        intent.putExtra(EXTRA_CAN_HANDLER_SERVER, canHandlerServer);
        try {
            if (requestCode != null) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            working = false;
            LLog.e(TAG, "captcha start fail", e);
        }
    }

    /** Set by captcha() as it starts the captcha activity, and by that activity while it is open. */
    public void setWorking(boolean working) {
        this.working = working;
    }
}

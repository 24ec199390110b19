package com.galnotra.sdk.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.manager.TencentCaptchaManager;
import com.galnotra.sdk.base.observer.Observables;

/**
 * The captcha screen's part that TencentCaptchaManager starts: it reads the request, keeps the
 * manager's working flag, and hands the server check's outcome to the SDK observers.
 */
public abstract class BaseVerifyServiceActivity extends BaseActivity {

    protected String mServiceType;
    protected String mNotifyUrl;
    protected String mExt;
    protected boolean canHandlerServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            mServiceType = intent.getStringExtra(TencentCaptchaManager.EXTRA_SERVICE_TYPE);
            mNotifyUrl = intent.getStringExtra(TencentCaptchaManager.EXTRA_NOTIFY_URL);
            mExt = intent.getStringExtra(TencentCaptchaManager.EXTRA_EXT);
            canHandlerServer = intent.getBooleanExtra(TencentCaptchaManager.EXTRA_CAN_HANDLER_SERVER, false);
        }
    }

    protected void sendVerifyServiceWorkState(boolean working) {
        TencentCaptchaManager.getInstance().setWorking(working);
    }

    /** Ends the captcha screen; the result set before goes to the caller. */
    protected void finishAndModifyWorkState(Activity activity, boolean working) {
        sendVerifyServiceWorkState(working);
        activity.finish();
    }

    /**
     * The server check's outcome for the game: SDKObserver.verifyServerCall(success, token,
     * notify result, error code, ext of the request).
     */
    protected void sendVerifyServiceBroadcast(Activity activity, boolean success, String token, String notifyResult,
                                              int errorCode) {
        Observables.getPublic().notifyCmd(31, success, token, notifyResult, errorCode, mExt);
    }

    @Override
    public void onBackPressed() {
        finishAndModifyWorkState(this, false);
    }
}

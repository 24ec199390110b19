package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.CommonDialog;
import com.galnotra.sdk.Constants;
import com.galnotra.sdk.LoginHandler;
import com.galnotra.sdk.LoginObserver;
import com.galnotra.sdk.R;
import com.galnotra.sdk.ServiceLocator;
import com.galnotra.sdk.SettingsStore;
import com.galnotra.sdk.abroad.activity.BindActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

import org.json.JSONObject;

/**
 * 无界面绑定Activity
 *
 */
@NotifyLifeCycle
public class UILessBindActivity extends BindActivity {

    public static final String TAG = "UILessBindActivity";
    public Map<String, String> loginParams = null;

    /**
     * Registered in onCreate and removed in onDestroy. Success broadcasts the stored user, and
     * failure broadcasts an error. Both paths finish the activity.
     */
    public final LoginObserver loginCallback = new LoginObserver() {
        @Override
        public void onSuccess(int statusCode, Map<String, String> headers, JSONObject response) {
            LLog.d(TAG, "Login success...");
            returnCurrentUser();
        }

        @Override
        public void onFail(int errorCode, Map<String, String> headers, JSONObject errorResponse) {
            LLog.d(TAG, "onLoginFail, errCode=" + errorCode);
            sendFailure(loginType, errorCode);
        }
    };

    /**
     * The dialog is modal: it cannot be cancelled and ignores outside touches, so only a button
     * closes it. Cancel finishes the page without sending any broadcast. Confirm logs in again
     * with the saved params and strategy, and the outcome reaches loginCallback.
     */
    private void showSwitchAccountDialog(Map<String, String> params, BaseLoginStrategy strategy) {
        CommonDialog versionCheckDialog = new CommonDialog(this, R.dimen.lilith_sdk_version_check_dialog_width, R.dimen.lilith_sdk_version_check_dialog_height);
        versionCheckDialog.setIconVisibility(8)
                .setMessage(R.string.lilith_sdk_sp_uiless_switch_account_msg)
                .setNegativeButton(R.string.lilith_sdk_abroad_common_cancel, new CommonDialog.ButtonClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog, int button) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        finish(); // 取消时关闭当前页面
                    }
                })
                .setPositiveButton(R.string.lilith_sdk_abroad_common_confirm, new CommonDialog.ButtonClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog, int button) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // 确认后用保存的登录信息切换账号
                        LoginHandler loginService = (LoginHandler) ServiceLocator.getInstance().getHandler(0);
                        loginService.login(params, null, strategy);
                    }
                }).setCancelable(false);
        versionCheckDialog.setCanceledOnTouchOutside(false);
        versionCheckDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addObserver(loginCallback, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeObserver(loginCallback);
    }

    /**
     * The switch dialog replaces the parent handling only when showLoading is set, errorCode is
     * 114, and both loginParams and loginStrategy exist. Any other case, including 114 without
     * saved params, falls through to the parent.
     */
    @Override
    public void onBindResult(int errorCode, boolean showLoading) {
        // 错误码114时提示用户切换账号
        if (showLoading && errorCode == 114) {
            // This runs for every 114 with showLoading, even when the result then goes on to the
            // parent, so the loading dialog never sits behind the switch dialog.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (loginParams != null && loginStrategy != null) {
                showSwitchAccountDialog(loginParams, loginStrategy);
                return;
            }
        }
        super.onBindResult(errorCode, showLoading);
    }

    @Override
    public void onLoginFailed(int what, Map<String, String> params, BaseLoginStrategy strategy) {
        super.onLoginFailed(what, params, strategy);
        // Saved after both failure and success so that a later 114 bind result can retry the login
        // with the same params.
        loginParams = params;
    }

    @Override
    public void onLoginSuccess(int what, Map<String, String> params, BaseLoginStrategy strategy) {
        super.onLoginSuccess(what, params, strategy);
        loginParams = params;
    }

    /**
     * setPackage keeps the broadcast inside this app. The activity always finishes afterwards.
     */
    private void sendFailure(LoginType loginType, int errCode) {
        Intent intent = new Intent(Constants.Broadcast.getAction(this));
        intent.putExtra("type", 6);
        intent.putExtra("success", false);
        intent.putExtra("login_type", loginType);
        intent.putExtra("", errCode);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        finish();
    }

    /**
     * Falls back to a failure with TYPE_NONE and -1 when no user is stored.
     */
    private void returnCurrentUser() {
        User user = ((SettingsStore) ServiceLocator.getInstance().getService(0)).getUser();
        if (user != null) {
            final Intent intent = new Intent(Constants.Broadcast.getAction(this));
            intent.putExtra("type", 6);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            intent.setPackage(getPackageName());
            sendBroadcast(intent);

            finish();
        } else {
            sendFailure(LoginType.TYPE_NONE, -1);
        }
    }

}

package com.galnotra.sdk.special.uiless;

import androidx.lifecycle.LifecycleOwnerKt;

import com.galnotra.sdk.R;
import com.galnotra.sdk.account.interfaces.bean.IAccountParams;
import com.galnotra.sdk.account.ui.BindActivity;
import com.galnotra.sdk.account.ui.login.Login;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.ui.Alert;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.error.ErrorExtKt;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.special.uiless.base.CommSendBroadcast;

import kotlin.Unit;

/**
 * 无界面绑定Activity
 *
 */
@NotifyLifeCycle
public class UILessBindActivity extends BindActivity {

    public static final String TAG = "UILessBindActivity";

    /**
     * The login of the switch dialog. Success broadcasts the stored user, and failure broadcasts
     * an error. Both paths finish the activity.
     */
    private Login switchLogin(LoginType loginType) {
        return new Login(this, LifecycleOwnerKt.getLifecycleScope(this),
                (user, params) -> {
                    LLog.d(TAG, "Login success...");
                    returnCurrentUser();
                    return Unit.INSTANCE;
                },
                (error, params, autoLoginUser) -> {
                    LLog.d(TAG, "onLoginFail, errCode=" + ErrorExtKt.getErrCode(error));
                    sendFailure(loginType, ErrorExtKt.getErrCode(error));
                    return Unit.INSTANCE;
                },
                (error, params) -> {
                    sendFailure(loginType, ErrorExtKt.getErrCode(error));
                    return Unit.INSTANCE;
                },
                (error, params) -> Unit.INSTANCE,
                null,
                (error, type) -> Unit.INSTANCE,
                null);
    }

    /**
     * The dialog is modal: it cannot be cancelled and ignores outside touches, so only a button
     * closes it. Cancel finishes the page without sending any broadcast. Confirm logs in with the
     * params of the bind, and the outcome is broadcast.
     */
    private void showSwitchAccountDialog(IAccountParams params) {
        new Alert.Builder(this)
                .setMessage(R.string.lilith_sdk_sp_uiless_switch_account_msg)
                .setNegativeButton(R.string.lilith_sdk_abroad_common_cancel, (dialog, button) -> {
                    finish(); // 取消时关闭当前页面
                })
                .setPositiveButton(R.string.lilith_sdk_abroad_common_confirm, (dialog, button) -> {
                    // 确认后用绑定的账号信息切换账号
                    switchLogin(params.getType()).login(params, true);
                })
                .setCancelable(false)
                .show();
    }

    /**
     * An account that another player has already bound (114, or 12006 as the newer servers say)
     * offers the switch to it; any other failure goes to the parent.
     */
    @Override
    public void onBindFail(Throwable e, IAccountParams params) {
        // 错误码114时提示用户切换账号
        int errorCode = ErrorExtKt.getErrCode(e);
        if (errorCode == ErrorConstants.ERR_SERVER_UIN_HAS_BOUND || errorCode == ErrorConstants.ERR_SERVER_UIN_HAS_BOUND_NEW) {
            showSwitchAccountDialog(params);
            return;
        }
        super.onBindFail(e, params);
    }

    /**
     * setPackage keeps the broadcast inside this app. The activity always finishes afterwards.
     */
    private void sendFailure(LoginType loginType, int errCode) {
        CommSendBroadcast.getInstance().sendSwitchAccountFailBroadcast(this, loginType, errCode);
        finish();
    }

    /**
     * Falls back to a failure with TYPE_NONE and 10021012 when no user is stored.
     */
    private void returnCurrentUser() {
        CommSendBroadcast.getInstance().notifySwitchAccountSuccess(this);
        finish();
    }

}

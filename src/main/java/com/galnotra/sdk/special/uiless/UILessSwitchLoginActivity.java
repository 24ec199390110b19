package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.LifecycleOwnerKt;

import com.galnotra.sdk.account.ui.login.Login;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.strategy.login.LoginPluginManager;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.error.ErrorExtKt;
import com.galnotra.sdk.special.uiless.base.CommSendBroadcast;

import kotlin.Unit;

/**
 * Transparent activity that runs one login of the type given in the intent, reports the result as
 * an app-local broadcast, then finishes.
 */
@NotifyLifeCycle
public class UILessSwitchLoginActivity extends BaseActivity {

    public static final String EXTRA_LOGIN_TYPE = "login_type";
    public static final String EXTRA_LOGIN_INFO = "login_info";

    public LoginType loginType;

    /**
     * The login of the strategy: its success broadcasts the stored user, any failure, cancel or
     * refused authorization broadcasts its error code. Only the first result is handled, since
     * each one finishes the activity.
     */
    private Login login;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle loginInfo = null;

        Intent intent = getIntent();
        loginType = null;
        if (intent != null) {
            loginType = (LoginType) intent.getSerializableExtra(EXTRA_LOGIN_TYPE);
            loginInfo = intent.getBundleExtra(EXTRA_LOGIN_INFO);
        }

        // Auto login is excluded. An unsupported or absent type is reported as failure -1 before
        // any login starts.
        if (loginType == null || loginType == LoginType.TYPE_AUTO_LOGIN
                || !LoginPluginManager.Companion.getInstance().isLoginValid(loginType)) {
            sendFailure(-1);
            return;
        }

        login = new Login(this, LifecycleOwnerKt.getLifecycleScope(this),
                (user, params) -> {
                    finishWithCurrentUser();
                    return Unit.INSTANCE;
                },
                (error, params, autoLoginUser) -> {
                    sendFailure(ErrorExtKt.getErrCode(error));
                    return Unit.INSTANCE;
                },
                (error, params) -> {
                    sendFailure(ErrorExtKt.getErrCode(error));
                    return Unit.INSTANCE;
                },
                (error, params) -> Unit.INSTANCE,
                null,
                (error, type) -> {
                    sendFailure(ErrorExtKt.getErrCode(error));
                    return Unit.INSTANCE;
                },
                null);
        // The login info goes with the strategy's authorization.
        login.loginThirdParty(loginType, 0, loginInfo);
    }

    /**
     * loginType may be null here when the intent did not carry it. The activity always finishes.
     */
    private void sendFailure(int errCode) {
        CommSendBroadcast.getInstance().sendSwitchAccountFailBroadcast(this, loginType, errCode);
        finish();
    }

    /**
     * Falls back to failure 10021012 when no user is stored.
     */
    private void finishWithCurrentUser() {
        CommSendBroadcast.getInstance().notifySwitchAccountSuccess(this);
        finish();
    }
}

package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.Constants;
import com.galnotra.sdk.LoginObserver;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.ServiceLocator;
import com.galnotra.sdk.SettingsStore;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Transparent activity that runs one login of the type given in the intent, reports the result as
 * an app-local broadcast, then finishes.
 */
@NotifyLifeCycle
public class UILessSwitchLoginActivity extends BaseActivity implements BaseLoginStrategy.LoginCallback {

    public static final String EXTRA_LOGIN_TYPE = "login_type";
    public static final String EXTRA_LOGIN_INFO = "login_info";

    public LoginType loginType;
    public BaseLoginStrategy strategy;

    /**
     * Each branch unregisters the observer after reporting, so only the first result is handled.
     */
    public final LoginObserver loginCallback = new LoginObserver() {
        @Override
        public void onSuccess(int statusCode, Map<String, String> headers, JSONObject response) {
            finishWithCurrentUser();
            removeObserver(loginCallback);
        }

        @Override
        public void onFail(int statusCode, Map<String, String> headers, JSONObject errorResponse) {
            sendFailure(statusCode);
            removeObserver(loginCallback);
        }
    };

    @Override
    public void onLoginFailed(int statusCode, Map<String, String> params, BaseLoginStrategy loginStrategy) {
        sendFailure(statusCode);
    }

    /**
     * Left empty: the success broadcast comes from loginCallback, which reads the stored user.
     */
    @Override
    public void onLoginSuccess(int statusCode, Map<String, String> params, BaseLoginStrategy loginStrategy) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTransparent(true);
        super.onCreate(savedInstanceState);

        Bundle loginInfo = null;

        Intent intent = getIntent();
        loginType = null;
        if (intent != null) {
            loginType = (LoginType) intent.getSerializableExtra(EXTRA_LOGIN_TYPE);
            loginInfo = intent.getBundleExtra(EXTRA_LOGIN_INFO);
        }

        // Auto login is excluded. An unsupported or absent type leaves strategy null, which is
        // reported as failure -1 before any observer is registered.
        if (loginType != LoginType.TYPE_AUTO_LOGIN && LoginStrategyFactory.isSupported(loginType)) {
            strategy = LoginStrategyFactory.create(this, loginType, this);
        }

        if (strategy == null) {
            sendFailure(-1);
            return;
        }

        addObserver(loginCallback, 0);
        // Only entries with non-empty keys and String values are copied, and all others are
        // dropped. Without a bundle, the strategy starts with no login info.
        if (loginInfo != null) {
            HashMap<String, String> param = new HashMap<>();
            Iterator<String> iterator = loginInfo.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (!TextUtils.isEmpty(key)) {
                    Object value = loginInfo.get(key);
                    if (value instanceof String) {
                        param.put(key, (String) value);
                    }
                }
            }

            strategy.setLoginInfo(param);
        }
        strategy.startLogin();
    }

    /**
     * loginType may be null here when the intent did not carry it. The activity always finishes.
     */
    private void sendFailure(int errCode) {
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
     * Falls back to failure -1 under the requested loginType when no user is stored.
     */
    private void finishWithCurrentUser() {
        SettingsStore ss = (SettingsStore) ServiceLocator.getInstance().getService(0);
        User user = ss.getUser();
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
            sendFailure(-1);
        }
    }
}

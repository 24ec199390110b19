/*
 * Runs an automatic login when the activity opens. It restores the last logged-in user from shared
 * preferences, shows a loading dialog that cannot be cancelled, and asks the activate manager for
 * activation info. The listener hops back to the main thread, where verifyActivation checks the
 * terms version, handleActivateResult may show a terms dialog, and doAutoLogin starts an
 * auto-login strategy. Results come back through loginCallback to hooks a subclass can override
 * (onLoginSuccess, onLoginFailed, onBeforeLogin), while shouldShowTermView, getLoginOptions and
 * shouldFailWithoutUser let subclasses steer the flow.
 */
package com.galnotra.sdk.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.sdk.ActivateManager;
import com.galnotra.sdk.ActivityLoginCallback;
import com.galnotra.sdk.CommonDialog;
import com.galnotra.sdk.Constants;
import com.galnotra.sdk.EulaDialog;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.LoginCallback;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.ResourceUtils;
import com.galnotra.sdk.ServiceLocator;
import com.galnotra.sdk.SettingsStore;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.logger.LogManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class CommonAutoLoginActivity extends BaseActivity {
    public final String logTag = "CommonAutoLoginActivity";
    /**
     * Loading dialog created and shown in onCreate and dismissed in verifyActivation once an
     * activation result arrives.
     */
    public LoadingDialog connectingDialog;
    /**
     * The saved user found in onCreate; it is null when no last login ID is stored, and
     * doAutoLogin then takes its no-user branch.
     */
    public User user;

    /**
     * Strategy built by the latest doAutoLogin call; null when the factory returned none.
     */
    public BaseLoginStrategy loginStrategy;

    /**
     * Both arguments are ignored, so an activation error still falls through to an auto-login
     * attempt.
     */
    private void onActivateFailed(int resultCode, String msg) {
        doAutoLogin(null);
    }

    /**
     * The terms dialog appears only when no saved user exists and the result demands activation.
     * Any button on it dismisses it and then calls doAutoLogin, so login goes on whichever button
     * is pressed.
     */
    private void handleActivateResult(ActivateManager.ActivateResult result) {
        if (null == user && result != null && result.isActivateRequired()) {
            String url = result.getActivateUrl();
            SettingsStore ss = (SettingsStore) ServiceLocator.getInstance().getManager(0);
            // Stores the activation URL under activate_url, or removes the key when the result has
            // none, so a URL from an earlier result is not kept.
            if (!TextUtils.isEmpty(url)) {
                ss.putString("activate_url", url);
            } else {
                ss.remove("activate_url");
            }
            EulaDialog dialog = new EulaDialog(this, new CommonDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(CommonDialog dialog, int button) {
                    dialog.dismiss();
                    doAutoLogin(null);
                }
            });
            dialog.show();
        }else{
            doAutoLogin(null);
        }
    }

    /**
     * Runs on the main thread after the activate request answers.
     */
    private void verifyActivation(ActivateManager.ActivateResult result) {
        if (result != null) {
            LilithSDK.getInstance().isSDKProcess();
            if (LilithSDK.getInstance().isSDKProcess()) {
                LogManager.getInstance().reportGetVersion();
            } else {
                LilithSDK.getInstance().reportGetVersion();
            }
            if (null != connectingDialog && connectingDialog.isShowing()) {
                connectingDialog.dismiss();
            }
            // Last accepted terms version; -1 when none was saved.
            long eulaVersion = ServiceLocator.getInstance().getSharedPreferences(Constants.SpKeys.SP_EULA_SHARED_PREFENRENCES, 0).getLong("eula_version", -1L);
            // Goes on when the server sends no version (-1), when the saved version already covers
            // it, or when shouldShowTermView agrees. For example, saved 3 and server 5 leaves the
            // choice to shouldShowTermView(5), which returns true by default.
            if ((result.getEulaVersion() == -1) || (result.getEulaVersion() <= eulaVersion) || shouldShowTermView(result.getEulaVersion())) {
                handleActivateResult(result);
            }
        } else {
            if (null != connectingDialog && connectingDialog.isShowing()) {
                connectingDialog.dismiss();
            }
            // A null result counts as a failure with code -1.
            onActivateFailed(-1, null);
        }
    }

    /**
     * Both callbacks post to a main-looper Handler, so dialog and login work runs on the UI thread
     * whatever thread the manager calls from.
     */
    public final ActivateManager.ActivateListener activateListener = new ActivateManager.ActivateListener() {
        @Override
        public void onError(final int resultCode, final String msg) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onActivateFailed(resultCode, msg);
                }
            });
        }

        @Override
        public void onActivateResult(final ActivateManager.ActivateResult result) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    verifyActivation(result);
                }
            });
        }
    };

    /**
     * Each callback unregisters itself before dispatching. So one registration delivers one
     * result, and a hook that starts another login can register again without piling up listeners.
     */
    public final LoginCallback loginCallback = new ActivityLoginCallback(this) {

        @Override
        public void onSuccess(int statusCode, Map<String, String> loginData, JSONObject data) {
            unregisterLoginListener(CommonAutoLoginActivity.this.loginCallback);
            onLoginSuccess(loginData);
        }

        @Override
        public void onFailure(int statusCode, Map<String, String> loginData, JSONObject data) {
            unregisterLoginListener(CommonAutoLoginActivity.this.loginCallback);
            onLoginFailed(statusCode, loginData);
        }

    };

    public void onLoginFailed(int statusCode, Map<String, String> loginData) {
        LLog.d(logTag, "onLoginFail, errCode=" + statusCode);
    }
    public void onBeforeLogin(User user) {
        LLog.d(logTag, "beforeLogin...");
    }

    /**
     * With a saved user, the map sends its uid as player_id and its token as pass; entries in
     * loginInfo are added afterwards and so override those keys. The extras carry type and
     * auth_type only when they are not -1, plus the name and uid. The callback is registered
     * before startLogin, so a result delivered during startLogin still reaches it.
     */
    public void doAutoLogin(HashMap<String,String> loginInfo) {
        if (null != user) {
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("player_id", "" + user.getAppUid());
                map.put("pass", user.getAppToken());
                Bundle extra = new Bundle();
                LoginType type = user.getLoginType();
                if (type != null) {
                    if (type.getLoginType() != -1) {
                        extra.putString("type", "" + type.getLoginType());
                    }
                    if (type.getAuthType() != -1) {
                        extra.putString("auth_type", "" + type.getAuthType());
                    }
                }
                extra.putString("user_name", user.getName());
                extra.putString("player_id", "" + user.getAppUid());

                if (loginInfo != null) {
                    map.putAll(loginInfo);
                }

                // getLoginOptions returns null unless a subclass overrides it.
                loginStrategy = LoginStrategyFactory.createStrategy(this, LoginType.TYPE_AUTO_LOGIN, getLoginOptions());

                // No strategy exists for the auto-login type, so the failure is reported with -1
                // and null data.
                if (null == loginStrategy) {
                    onLoginFailed(-1, null);
                } else {
                    onBeforeLogin(user);
                    registerLoginListener(loginCallback, 0);
                    loginStrategy.setLoginInfo(map).startLogin(extra);
                }
            } catch (NumberFormatException e) {
                // A NumberFormatException thrown anywhere in the block is logged and reported as
                // failure -1 instead of escaping the activity.
                LLog.w(logTag, "doAutoLogin:", e);
                onLoginFailed(-1, null);
            }
        } else {
            // Without a saved user, failure is reported only when shouldFailWithoutUser allows it
            // (true by default); otherwise nothing happens.
            if (shouldFailWithoutUser()) {
                onLoginFailed(-1, null);
            }
        }
    }
    public void onLoginSuccess(Map<String, String> loginData) {
        LLog.d(logTag, "onLoginSuccess...");
    }
    /**
     * Consulted only when the server's terms version is newer than the saved one; returning true
     * lets the flow continue.
     */
    public boolean shouldShowTermView(long versId) {
        LLog.d(logTag, "svrCallVersionShouldShowTermView");
        return true;
    }

    public BaseLoginStrategy.LoginOptions getLoginOptions() {
        return null;
    }

    public boolean shouldFailWithoutUser() {
        return true;
    }

    /**
     * Back is ignored, so the loading and terms steps cannot be skipped with the back key.
     */
    @Override
    public void onBackPressed() {
        // do nothing.
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 1001 coming back OK retries the auto login, and a cancel closes the activity.
        // Other results are ignored, and super is not called.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            doAutoLogin(null);
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setCreateFlag(true);
        super.onCreate(savedInstanceState);
        SharedPreferences sp = ServiceLocator.getInstance().getSharedPreferences(Constants.SpKeys.SP_NAME_USER, Context.MODE_PRIVATE);
        // The key is checked first, so the default 0 is never used as a uid.
        if (sp != null && sp.contains("last_login_ID")) {
            long appUid = sp.getLong("last_login_ID", 0);
            UserManager userManager = (UserManager) ServiceLocator.getInstance().getDataManager(0);
            user = userManager.getUser(appUid);
        }

        // Dismisses any dialog already held in the field before a new one replaces it.
        if (null != connectingDialog && connectingDialog.isShowing()) {
            connectingDialog.dismiss();
        }
        connectingDialog = new LoadingDialog(this, true);
        // Picks the abroad or domestic message key by region. An empty result hides the message
        // line rather than showing it blank.
        String connectingString = ResourceUtils.getRegionString(ServiceLocator.getInstance().getContext(), ServiceLocator.getInstance().isAbroad(), "lilith_sdk_abroad_connecting", "lilith_sdk_domestic_loading");
        if (!TextUtils.isEmpty(connectingString)) {
            connectingDialog.setMessage(connectingString);
        } else {
            //隐藏获取失败的msg
            connectingDialog.setMessageVisibility(View.GONE);
        }
        // The dialog cannot be cancelled and back does nothing, so it stays up until code
        // dismisses it, as verifyActivation does.
        connectingDialog.setCancelable(false);
        connectingDialog.show();

        ActivateManager activateManager = (ActivateManager) ServiceLocator.getInstance().getManager(2);
        // Starts the chain; the answer comes back through activateListener.
        activateManager.requestActivateInfo(activateListener);
    }

}

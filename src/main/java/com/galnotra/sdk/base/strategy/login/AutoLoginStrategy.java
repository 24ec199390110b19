package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.text.TextUtils;

import com.galnotra.sdk.common.constant.CommonErrorConstants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.context.SDKContext;

import java.util.Map;

/**
 * Logs in again with a saved user: the caller puts the user's app uid and app token into the login
 * info as player_id and pass; there is nothing to authorize with a third party.
 */
public class AutoLoginStrategy extends BaseLoginStrategy {

    protected AutoLoginStrategy(Activity activity, LoginType type, PreLoginListener listener) {
        super(activity, type, listener);
    }

    protected AutoLoginStrategy(SDKContext sdkContext, Activity activity, LoginType type, PreLoginListener listener) {
        super(sdkContext, activity, type, listener);
    }

    @Override
    protected void doPreLogin(Map<String, String> loginInfo) {
        if (loginInfo == null || !loginInfo.containsKey("player_id") || !loginInfo.containsKey("pass")) {
            notifyPreLoginFinish(false, CommonErrorConstants.ERR_AUTO_LOGIN_NO_PLAYER_ID_OR_PWD, loginInfo);
        } else if (TextUtils.isEmpty(loginInfo.get("player_id")) || TextUtils.isEmpty(loginInfo.get("pass"))) {
            notifyPreLoginFinish(false, CommonErrorConstants.ERR_AUTO_LOGIN_PLAYER_ID_OR_PWD_IS_EMPTY, loginInfo);
        } else {
            notifyPreLoginFinish(true, 0, loginInfo);
        }
    }
}

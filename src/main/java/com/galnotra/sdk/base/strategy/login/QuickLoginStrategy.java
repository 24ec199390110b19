package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.context.SDKContext;

import java.util.Map;

/**
 * Quick (guest) login: the guest is this device, whose quick-login player id (DeviceUtils) goes as
 * player_id; there is no account to enter and nothing to authorize with a third party.
 */
public class QuickLoginStrategy extends BaseLoginStrategy {

    protected QuickLoginStrategy(SDKContext sdkContext, Activity activity, LoginType type, PreLoginListener listener) {
        super(sdkContext, activity, type, listener);
    }

    @Override
    protected void doPreLogin(Map<String, String> loginInfo) {
        loginInfo.put("player_id", DeviceUtils.getQuickLoginPlayerID());
        notifyPreLoginFinish(true, 0, loginInfo);
    }
}

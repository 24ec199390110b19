package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;

import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

/**
 * Stands for a login type whose authorization was obtained outside a strategy (for example the
 * one-tap operator login): it has no UI, and its pre-login passes the given info on as it is.
 */
public class DummyLoginStrategy extends BaseLoginStrategy {

    public DummyLoginStrategy(LoginType type) {
        super((Activity) null, type, null);
    }

    @Override
    protected void doPreLogin(Map<String, String> loginInfo) {
        notifyPreLoginFinish(true, 0, loginInfo);
    }
}

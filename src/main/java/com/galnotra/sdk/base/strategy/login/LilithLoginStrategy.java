/*
 * Login strategy that checks a params map for a non-empty player_id and pass, rewrites pass in
 * place, and reports the outcome through onLoginResult.
 */
package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.text.TextUtils;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.PasswordHelper;

import java.util.Map;

public abstract class LilithLoginStrategy extends BaseLoginStrategy {

    public LilithLoginStrategy(final Activity activity, final LoginType type, final LoginCallback callback) {
        super(activity, type, callback);
    }

    @Override
    public void login(final Map<String, String> params) {
        if (params != null && params.containsKey("player_id") && params.containsKey("pass")) {
            final String userName = params.get("player_id");
            String pwd = params.get("pass");
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd)) {
                // A fixed suffix is appended before PasswordHelper.encrypt runs, so the stored
                // pass is the encrypted form of the password plus that suffix. The caller's map is
                // changed directly.
                pwd = pwd + "PassHandler";
                pwd = PasswordHelper.encrypt(pwd);
                params.put("pass", pwd);
                onLoginResult(true, 0, params);
            } else {
                onLoginResult(false, -1, params);
            }
        } else {
            // Also reached with a null map, which is passed on to onLoginResult as null.
            onLoginResult(false, -1, params);
        }
    }
}

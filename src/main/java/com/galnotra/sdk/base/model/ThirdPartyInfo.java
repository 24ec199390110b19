package com.galnotra.sdk.base.model;

import com.galnotra.sdk.common.constant.LoginType;

/**
 * The third-party account a user logged in or bound with, kept for the user's app uid.
 */
public class ThirdPartyInfo {
    private final long appUid;
    private final LoginType loginType;
    private final String openId;
    private final String accessToken;

    public ThirdPartyInfo(long appUid, LoginType loginType, String openId, String accessToken) {
        this.appUid = appUid;
        this.loginType = loginType;
        this.openId = openId;
        this.accessToken = accessToken;
    }

    public long getAppUid() {
        return appUid;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}

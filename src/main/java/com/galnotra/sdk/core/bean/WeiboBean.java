package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Weibo settings, part of ParkWayInfo and filled by Gson.
 */
public class WeiboBean implements Serializable {

    @SerializedName("app_key")
    private String appKey;

    @SerializedName("redirect_url")
    private String redirectUrl;

    public String getAppKey() {
        return appKey;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}

/*
 * Gson target for the Facebook section, filled by reflection from app_id, app_invite_url and
 * app_secret. Getters expose the id and the invite URL, and missing keys give null.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Facebook settings, part of ParkWayInfo and filled by Gson.
 */
public class FacebookBean implements Serializable {

    @SerializedName("app_id")
    private String appId;

    @SerializedName("app_invite_url")
    private String appInviteUrl;

    @SerializedName("app_secret")
    private String appSecret;

    public String getAppId() {
        return appId;
    }

    public String getAppInviteUrl() {
        return appInviteUrl;
    }
}

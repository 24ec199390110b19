/*
 * Gson target for the Adjust section. Private fields are set by reflection from the app_secret and
 * app_token keys, and stay null when a key is absent.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Adjust settings, part of ParkWayInfo and filled by Gson.
 */
public class AdjustBean implements Serializable {

    @SerializedName("app_secret")
    private String appSecret;

    @SerializedName("app_token")
    private String appToken;

    public String getAppSecret() {
        return appSecret;
    }

    public String getAppToken() {
        return appToken;
    }
}

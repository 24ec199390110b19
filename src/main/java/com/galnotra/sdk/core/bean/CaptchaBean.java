package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Captcha settings, part of ParkWayInfo and filled by Gson.
 */
public class CaptchaBean implements Serializable {

    @SerializedName("app_id")
    private String appId;

    public String getAppId() {
        return appId;
    }
}

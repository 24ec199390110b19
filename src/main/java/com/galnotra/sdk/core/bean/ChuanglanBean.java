package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Chuanglan one-key login settings, part of ParkWayInfo and filled by Gson.
 */
public class ChuanglanBean implements Serializable {

    @SerializedName("app_id")
    private String appId;

    public String getAppId() {
        return appId;
    }
}

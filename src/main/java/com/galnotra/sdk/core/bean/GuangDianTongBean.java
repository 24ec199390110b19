package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * GuangDianTong settings, part of ParkWayInfo and filled by Gson.
 */
public class GuangDianTongBean implements Serializable {

    @SerializedName("app_id")
    private String appId;

    @SerializedName("app_key")
    private String appKey;

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }
}

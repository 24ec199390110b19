package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Huawei settings, part of ParkWayInfo and filled by Gson.
 */
public class HuaweiBean implements Serializable {

    @SerializedName("abroad_app_id")
    private String abroadAppId;

    public String getAbroadAppId() {
        return abroadAppId;
    }
}

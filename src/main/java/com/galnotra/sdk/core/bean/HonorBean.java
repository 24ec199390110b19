package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Honor settings, part of ParkWayInfo and filled by Gson.
 */
public class HonorBean implements Serializable {

    @SerializedName("app_id")
    private String appId;

    @SerializedName("cp_id")
    private String cpId;

    public String getAppId() {
        return appId;
    }

    public String getCpId() {
        return cpId;
    }
}

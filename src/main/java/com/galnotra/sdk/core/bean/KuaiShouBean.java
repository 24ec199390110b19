package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Kuaishou settings, part of ParkWayInfo and filled by Gson.
 */
public class KuaiShouBean implements Serializable {

    @SerializedName("app_id")
    private String appId;

    private String name;

    public String getAppId() {
        return appId;
    }

    public String getName() {
        return name;
    }
}

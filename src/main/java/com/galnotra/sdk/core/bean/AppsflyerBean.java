package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * AppsFlyer settings, part of ParkWayInfo and filled by Gson.
 */
public class AppsflyerBean implements Serializable {

    @SerializedName("dev_key")
    private String devKey;

    public String getDevKey() {
        return devKey;
    }
}

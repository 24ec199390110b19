package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Douyin settings, part of ParkWayInfo and filled by Gson; app_id is read through ParkWayInfo's
 * JSON tree (AdConfigInfo.fromAny).
 */
public class DouYinBean implements Serializable {

    @SerializedName("app_id")
    private String appId;
}

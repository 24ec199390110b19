package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Meta information of the config, part of ParkWayInfo and filled by Gson.
 */
public class MetaInfoBean implements Serializable {

    @SerializedName("environment")
    private String environment;

    public String getEnvironment() {
        return environment;
    }
}

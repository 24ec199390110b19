package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * SLS log settings, part of ParkWayInfo and filled by Gson.
 */
public class SlsLogBean implements Serializable {

    @SerializedName("log_level")
    private String logLevel;

    public String getLogLevel() {
        return logLevel;
    }
}

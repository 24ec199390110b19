package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * LINE settings, part of ParkWayInfo and filled by Gson.
 */
public class LineBean implements Serializable {

    @SerializedName("channel_id")
    private String channelId;

    public String getChannelId() {
        return channelId;
    }
}

package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * QQ settings, part of ParkWayInfo and filled by Gson.
 */
public class QqBean implements Serializable {

    @SerializedName("consumer_key")
    private String consumerKey;

    public String getConsumerKey() {
        return consumerKey;
    }
}

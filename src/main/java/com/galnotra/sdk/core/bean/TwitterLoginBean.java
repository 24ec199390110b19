package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Twitter login settings, part of ParkWayInfo and filled by Gson.
 */
public class TwitterLoginBean implements Serializable {

    @SerializedName("callback_url")
    private String callbackUrl;

    public String getCallbackUrl() {
        return callbackUrl;
    }
}

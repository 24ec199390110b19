package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * VIP service settings, part of ParkWayInfo and filled by Gson.
 */
public class VipServiceBean implements Serializable {

    @SerializedName("api")
    private String api;

    @SerializedName("web")
    private String web;

    public String getApi() {
        return api;
    }

    public String getWeb() {
        return web;
    }
}

/*
 * Gson target for the package section: pack_name, gm_env_id, main_url, distribution_url and
 * channel_id are each read as a string into a private field. Getters return the stored values
 * unchanged, so a key absent from the JSON reaches callers as null.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Package settings, part of ParkWayInfo and filled by Gson.
 */
public class PackInfoBean implements Serializable {

    @SerializedName("pack_name")
    private String packName;

    @SerializedName("gm_env_id")
    private String gmEnvId;

    @SerializedName("main_url")
    private String mainUrl;

    @SerializedName("distribution_url")
    private String distributionUrl;

    @SerializedName("channel_id")
    private String channelId;

    public String getPackName() {
        return packName;
    }

    public String getGmEnvId() {
        return gmEnvId;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public String getDistributionUrl() {
        return distributionUrl;
    }

    public String getChannelId() {
        return channelId;
    }
}

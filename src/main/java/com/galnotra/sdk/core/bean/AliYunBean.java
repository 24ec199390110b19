package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Aliyun number verification settings, part of ParkWayInfo and filled by Gson.
 */
public class AliYunBean implements Serializable {

    @SerializedName("secret")
    private String secret;

    public String getSecret() {
        return secret;
    }
}

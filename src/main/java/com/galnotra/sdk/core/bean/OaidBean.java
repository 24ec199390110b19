package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * OAID settings, part of ParkWayInfo and filled by Gson.
 */
public class OaidBean implements Serializable {

    @SerializedName("cert")
    private String cert;

    public String getCert() {
        return cert;
    }
}

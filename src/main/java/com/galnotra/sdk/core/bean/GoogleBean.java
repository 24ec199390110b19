package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Google sign-in settings, part of ParkWayInfo and filled by Gson.
 */
public class GoogleBean implements Serializable {

    @SerializedName("client_id")
    private String clientId;

    public String getClientId() {
        return clientId;
    }
}

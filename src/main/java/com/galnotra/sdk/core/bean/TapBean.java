/*
 * Gson target for the TapTap section, reading client_id and client_token into private fields; a
 * missing key makes its getter return null.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * TapTap settings, part of ParkWayInfo and filled by Gson.
 */
public class TapBean implements Serializable {

    @SerializedName("client_id")
    private String clientId;

    @SerializedName("client_token")
    private String clientToken;

    public String getClientId() {
        return clientId;
    }

    public String getClientToken() {
        return clientToken;
    }
}

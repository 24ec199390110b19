/*
 * Gson target for the Daike section, mapping the app_id, secret, token and email keys to private
 * fields with plain getters. A key missing from the JSON leaves its field null, and nothing here
 * checks the values.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Daike settings, part of ParkWayInfo and filled by Gson.
 */
public class DaikeBean implements Serializable {

    @SerializedName("app_id")
    private String appId;

    @SerializedName("secret")
    private String secret;

    @SerializedName("token")
    private String token;

    @SerializedName("email")
    private String email;

    public String getAppId() {
        return appId;
    }

    public String getSecret() {
        return secret;
    }

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }
}

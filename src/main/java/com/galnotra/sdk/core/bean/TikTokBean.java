/*
 * Gson target for the TikTok section. client_key, client_secret and redirect_uri fill private
 * fields by reflection, with getters for the key and the redirect URI; absent keys stay null.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * TikTok settings, part of ParkWayInfo and filled by Gson.
 */
public class TikTokBean implements Serializable {

    @SerializedName("client_key")
    private String clientKey;

    @SerializedName("client_secret")
    private String clientSecret;

    @SerializedName("redirect_uri")
    private String redirectUri;

    public String getClientKey() {
        return clientKey;
    }

    public String getRedirectUri() {
        return redirectUri;
    }
}

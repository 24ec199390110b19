package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Google Adwords settings, part of ParkWayInfo and filled by Gson. No getters: the fields are read
 * through ParkWayInfo's JSON tree (AdConfigInfo.fromAny).
 */
public class GoogleAdwordBean implements Serializable {

    @SerializedName("conversion_id")
    private String conversionId;

    @SerializedName("label_install")
    private String labelInstall;

    @SerializedName("label_launch")
    private String labelLaunch;

    @SerializedName("label_purchase")
    private String labelPurchase;

}

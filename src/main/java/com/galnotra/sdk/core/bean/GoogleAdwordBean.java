package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Google Adwords settings, part of ParkWayInfo and filled by Gson.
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

    public String getConversionId() {
        return conversionId;
    }

    public String getLabelInstall() {
        return labelInstall;
    }

    public String getLabelLaunch() {
        return labelLaunch;
    }

    public String getLabelPurchase() {
        return labelPurchase;
    }
}

package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Grey-scale switches of the report config, parsed by Gson.
 */
public class GreyScaleBean implements Serializable {

    @SerializedName("adkit")
    private int adKit;

    public int getAdKit() {
        return adKit;
    }
}

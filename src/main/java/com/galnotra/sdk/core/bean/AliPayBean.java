/*
 * Gson target for the Alipay section. Both keys are read as strings, so show_ali_recommend is held
 * as text rather than as a flag, and a missing key leaves its field null.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Alipay settings, part of ParkWayInfo and filled by Gson.
 */
public class AliPayBean implements Serializable {

    @SerializedName("show_ali_recommend")
    private String showAliRecommend;

    @SerializedName("ali_promotional_text")
    private String aliPromotionalText;

    public String getShowAliRecommend() {
        return showAliRecommend;
    }

    public String getAliPromotionalText() {
        return aliPromotionalText;
    }
}

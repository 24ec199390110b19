/*
 * Gson-mapped AppLovin settings: an SDK key and a list of ad unit IDs. The field initializers give
 * an empty key and an empty list when those keys are absent from the JSON.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ApplovinBean {
    @SerializedName("sdk_key")
    private String sdkKey = "";
    @SerializedName("ad_unit_id")
    private List<String> adUnitIDList = new ArrayList<>();

    public List<String> getAdUnitIDList() {
        return adUnitIDList;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public void setAdUnitIDList(List<String> adUnitIDList) {
        this.adUnitIDList = adUnitIDList;
    }

    public void setSdkKey(String sdkKey) {
        this.sdkKey = sdkKey;
    }
}

package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One-key login provider settings, part of ParkWayInfo and filled by Gson.
 */
public class MianyanConfigBean implements Serializable {

    @SerializedName("provider_list")
    private List<Integer> providerList;

    public List<Integer> getProviderList() {
        return providerList;
    }
}

package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Payment settings, part of ParkWayInfo and filled by Gson.
 */
public class PayConfig implements Serializable {

    @SerializedName("pay_order_list")
    private List<String> payOrderList;

    public List<String> getPayOrderList() {
        return payOrderList;
    }
}

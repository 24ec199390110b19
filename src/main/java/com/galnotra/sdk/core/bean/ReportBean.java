package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Report settings, part of ParkWayInfo and filled by Gson.
 */
public class ReportBean implements Serializable {

    @SerializedName("report_trac")
    private int reportTrac;

    public int getReportTrac() {
        return reportTrac;
    }
}

/*
 * Serializable, Gson-mapped set of service hosts and URLs. Each string defaults to empty and each
 * list to an empty ArrayList, so the getters avoid null when keys are missing. Gson sets fields
 * directly, so a list in the JSON replaces the default, and the setters matter only for code that
 * builds or changes the bean. setSdkServerList differs from the other setters because it appends
 * instead of replacing.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseUrlBean implements Serializable {

    /**
     * Public, unlike the other fields, and has no getter or setter here, so it is read and written
     * directly.
     */
    @SerializedName("park_h5_host")
    public String parkH5Host = "";

    @SerializedName("park_ipv6")
    private String ipv6 = "";

    @SerializedName("park_captcha")
    private String captchaUrl = "";

    @SerializedName("diagnose")
    private String diagnose = "";

    @SerializedName("sdk")
    private String sdk = "";

    @SerializedName("sdk_server_list")
    private List<String> sdkServerList = new ArrayList<>();

    @SerializedName("web_urls")
    private List<String> webUrlList = new ArrayList<>();

    @SerializedName("qrcode_login")
    private String scanUrl = "";

    @SerializedName("file_upload")
    private String fauUrl = "";

    @SerializedName("device_score")
    private String deviceScore = "";

    @SerializedName("h5_cashier")
    private String webCashier = "";

    @SerializedName("plutomall_server")
    private String plutoMallServer = "";

    @SerializedName("account_center")
    private String accountCenterHost = "";

    /**
     * Appends to the current list instead of replacing it; e.g. ["a"] plus ["b"] gives ["a", "b"].
     * Null or empty input leaves the list unchanged, and duplicates are kept.
     */
    public void setSdkServerList(List<String> sdkServerList) {
        if (sdkServerList != null && sdkServerList.size() > 0) {
            this.sdkServerList.addAll(sdkServerList);
        }
    }

    public String getAccountCenterHost() {
        return accountCenterHost;
    }

    public String getCaptchaUrl() {
        return captchaUrl;
    }

    public String getDeviceScore() {
        return deviceScore;
    }

    public String getDiagnose() {
        return diagnose;
    }

    public String getFauUrl() {
        return fauUrl;
    }

    public String getIpv6() {
        return ipv6;
    }

    public String getPlutoMallServer() {
        return plutoMallServer;
    }

    public String getScanUrl() {
        return scanUrl;
    }

    public String getSdk() {
        return sdk;
    }

    /**
     * Returns the live list, so a caller that changes it changes the bean's contents.
     */
    public List<String> getSdkServerList() {
        return sdkServerList;
    }

    public String getWebCashier() {
        return webCashier;
    }

    public List<String> getWebUrlList() {
        return webUrlList;
    }

    public void setAccountCenterHost(String accountCenterHost) {
        this.accountCenterHost = accountCenterHost;
    }

    public void setCaptchaUrl(String captchaUrl) {
        this.captchaUrl = captchaUrl;
    }

    public void setDeviceScore(String deviceScore) {
        this.deviceScore = deviceScore;
    }

    public void setDiagnose(String diagnose) {
        this.diagnose = diagnose;
    }

    public void setFauUrl(String fauUrl) {
        this.fauUrl = fauUrl;
    }

    public void setIpv6(String ipv6) {
        this.ipv6 = ipv6;
    }

    public void setPlutoMallServer(String plutoMallServer) {
        this.plutoMallServer = plutoMallServer;
    }

    public void setScanUrl(String scanUrl) {
        this.scanUrl = scanUrl;
    }

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    public void setWebCashier(String webCashier) {
        this.webCashier = webCashier;
    }

    /**
     * Replaces the list reference outright, so passing null makes getWebUrlList return null.
     */
    public void setWebUrlList(List<String> webUrlList) {
        this.webUrlList = webUrlList;
    }
}

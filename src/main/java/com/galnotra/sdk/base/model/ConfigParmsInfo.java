/*
 * Holds the SDK's configuration as one Serializable bean: many string settings (hosts, URLs, IDs
 * and keys, by their names), several report-mapping maps, boolean feature flags and a few ordering
 * lists. Callers fill it through setters and read it back through getters, and most accessors
 * store or return the field unchanged. The report-map setters and setSdkHostList merge into
 * containers built here instead of replacing them. isShowAliRecommend, getSlsLogLevel, isSDKDebug
 * and isForbiddenLoginOrRegister derive their results from stored strings and ints. Getters hand
 * out the live collections, so anything a caller adds to them changes this object.
 */
package com.galnotra.sdk.base.model;

import android.text.TextUtils;

import com.galnotra.sdk.common.constant.ParkwayEnvType;
import com.galnotra.sdk.core.bean.AchievementItem;
import com.galnotra.sdk.core.bean.ReportJsonInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 配置信息相关数据
 */
public class ConfigParmsInfo implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after the fields change; a different number
     * makes Java reject older streams with InvalidClassException during deserialization.
     */
    private static final long serialVersionUID = 7142387225042156886L;

    /**
     * This field and every other String given "" below start empty rather than null, so their
     * getters return "" until a setter stores something else; a setter can still store null.
     */
    private String forumEnvId = "";

    private String channelId = "";

    private String packName = "";

    private String gmEnvId = "";

    private String mainUrl = "";

    private String distributionUrl = "";

    private String appId = "";

    private String gameId = "";

    private String h5HostUrl = "";

    private String sdkHostUrl = "";

    /**
     * Built here, and no method in this class reassigns it: setSdkHostList appends to it, so the
     * list only grows, and getSdkHostList returns this same instance.
     */
    private List<String> sdkHostList = new ArrayList<>();

    private String diagnoseUrl = "";

    private String ipv6Url = "";

    private String scanLoginUrl="";

    private String captchaUrl="";

    //FAU接口
    private String fauUrl="";

    private String deviceScoreUrl="";


    private String webCashierUrl = "";

    //商城
    private String plutoMallUrl = "";


    private String captchaAppId="";

    private String privacyUrl = "";

    private String termUrl = "";

    private String userRuleUrl = "";

    /**
     * childrenSafetyUrl and the later String, list and map fields with no initializer start as
     * null, unlike the "" defaults above, so callers of their getters must handle null until the
     * value is set.
     */
    private String childrenSafetyUrl;

    private String personalInfoUrl;

    private String thirdShareInfoUrl;

    private String privacyOutlineUrl;

    /**
     * Final ConcurrentHashMap, filled only through putAll in setAdjustReportJsonInfoMap; each
     * value is a plain HashMap held by reference, so the outer map supports concurrent access
     * while each inner map is the caller's own object.
     */
    private final Map<String,HashMap<String,String>> adjustReportJsonInfoMap = new ConcurrentHashMap<>();

    /**
     * Like the other final report maps it is a ConcurrentHashMap and rejects null keys and values,
     * so putAll from a source holding a null throws NullPointerException.
     */
    private final Map<String,String> fireBaseReportJsonInfoMap = new ConcurrentHashMap<>();

    /**
     * A single string, not a map: setFaceBookReportJson replaces it outright, and it starts as
     * null.
     */
    private String faceBookReportJsonString;

    private final Map<String, String> kuaishouReportMap = new ConcurrentHashMap<>();


    /**
     * The field is spelled appFlayer while its accessors say AppFlyer; both accessors reach this
     * same map.
     */
    private final Map<String, String> appFlayerReportMap = new ConcurrentHashMap<>();

    /**
     * Filled by setTiktokReportJsonInfoMap and read by getTiktokReportMap, whose names differ
     * although both touch this one map.
     */
    private final Map<String, String> tiktokReportMap = new ConcurrentHashMap<>();

    /**
     * Starts as an empty list, but setIaaAdUnitIDList replaces the reference, so after setting
     * null the getter returns null.
     */
    private List<String> iaaAdUnitIDList = new ArrayList<>();

    private List<String> webUrlList;

    private String appFlyerToken = "";

    private String vipApi;

    private String vipWebViewUrl;

    @Deprecated
    private String daiKeAppId;

    @Deprecated
    private String daiKeEmail;

    @Deprecated
    private String daiKeSecret;

    @Deprecated
    private String daiKeToken;

    /**
     * Written by the boolean overload of setDaiKeEmail and read by isDaiKeEmail; it starts as
     * false.
     */
    @Deprecated
    private boolean isDaiKeEmail = false;

    private String tiktokAppkey;

    private String tiktokAdsAppId;

    private String tiktokRedirectUri;

    private String facebookAppId;

    private String facebookAppInviteUrl;

    private String facebookAppSecret;

    private String googleConversionId;

    /**安装页标签id */
    private String googleLabelInstall;
    /**首次启动页标签ID */
    private String googleLabelLaunch;
    /**充值页标签ID*/
    private String googleLabelPurchase;

    private String googleClientId;

    private String googleGameId;

    private String googleLoginType;

    private String googlePublicKey;

    private String gdtAppId;

    private String gdtAppKey;

    private String huaweiAbroadAppId;

    private String environment;

    private String stage;

    private String paySsionApiKey;

    private String paySsionSecretKey;

    private String qqAppId;

    private String wechatAppId;

    private String weiboAppKey;

    private String weiboRedirectUrl;

    private String toutiaoAppId;

    private String twitterConsumerKey;

    private String twitterConsumerSecret;

    private String twitterCallbackUrl;

    private String adjustAppSecret;

    private String adjustAppToken;

    private String adjustActivation;

    private String kuaishouAppId;

    private String kuaishouAppName;

    /**
     * Null until setReportJsonInfo runs; the same object is stored and returned.
     */
    private ReportJsonInfo reportJsonInfo;

    /**
     * The only input to isSDKDebug. It has no default, so it is null until setParkwayEnv runs.
     */
    private String parkwayEnv;

    private boolean isAdjustIndiaReport;

    /**
     * This flag and the boolean flags after it start as false and change only through their
     * setters.
     */
    private boolean isSDKTraceLogReport;

    private boolean isSLSStopReport;

    private boolean isForceBindOrRealName;

    private boolean isShowVipEntrance;

    private boolean isShowScanLoginEntrance;

    /**
     * A separately stored flag set through setParkWayEnvState; nothing in this class ties it to
     * parkwayEnv or to isSDKDebug.
     */
    private boolean isParkWayEnvState;

    private boolean isReportPurchaseFromDap;

    private boolean showDeviceManager;

    private String accountCenterHost;


    private List<String> emailSuffixList;

    private List<String> payOrderList;

    private String aliPromotionalText;

    /**
     * Maps a string key to a list of integers. Both the map and its lists are kept by reference,
     * so they stay shared with whoever passed them in.
     */
    private Map<String, List<Integer>> loginOrderByLang;

    private List<Integer> mianyanProviderList;

    /**
     * Kept as the raw string and parsed on every getSlsLogLevel call; the "0" default makes that
     * getter return 0 when no level is set.
     */
    private String slsLogLevel = "0";

    private String honorAppId;

    private String honorCpId;

    private String lineChannelId;

    private String aliYunSecret;

    private String oaidCert;

    private String tapClientId;

    private String tapClientToken;

    private String iaaSdkKey;

    private String chuanglanAppId;

    private String showAliRecommend = "0"; // 0：关闭, 1: 开启

    //为 1 或 2 时限制登录或注册
    private int loginRegisterType = 0;

    /**
     * Null until setAchievementConfig runs; getAchievementConfig then returns the caller's map as
     * given.
     */
    private Map<String,AchievementItem> achievementConfig;

    private List<String> slsLiteCommonParamsEvents;

    /**
     * Only the exact string "1" turns this on. Null or "" short-circuit to false before equals
     * could be called on null, and values such as "0", "true" or " 1" compare unequal. With the
     * "0" default the result is false.
     */
    public boolean isShowAliRecommend(){
        if(TextUtils.isEmpty(this.showAliRecommend)){
            return false;
        }
        return this.showAliRecommend.equals("1");
    }

    /**
     * Parses slsLogLevel on each call with no range check: "3" gives 3 and "-2" gives -2, while
     * null or "" return 0 before any parse is attempted.
     */
    public int getSlsLogLevel() {
        if(TextUtils.isEmpty(slsLogLevel)){
            return 0;
        }
        // A non-numeric value such as "debug", or one beyond int range such as "3000000000", makes
        // parseInt throw NumberFormatException. The catch prints the stack trace and falls back to
        // 0, so this getter does not propagate the exception.
        try {
            return Integer.parseInt(slsLogLevel);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Negates ParkwayEnvType.isProd for the current parkwayEnv and recomputes it on each call, so
     * it follows the latest setParkwayEnv value. Before any environment is set, the result depends
     * on what isProd returns for null.
     */
    public boolean isSDKDebug() {
        return !ParkwayEnvType.isProd(parkwayEnv);
    }



    /**
     * Appends rather than replaces: calling it twice with ["a"] leaves ["a", "a"], because
     * duplicates are not filtered. A null argument is skipped, and the elements are copied in, so
     * the caller's list object is not kept.
     */
    public void setSdkHostList(List<String> sdkHostList) {
        if (sdkHostList != null) {
            this.sdkHostList.addAll(sdkHostList);
        }
    }

    /**
     * Merges into the existing map: keys in the argument overwrite matching keys, all other keys
     * stay, and null is skipped. Example: a map holding keys a and b that is passed a and c ends
     * with b, the new a and c.
     */
    public void setAdjustReportJsonInfoMap(Map<String,HashMap<String,String>> map) {
        if (map != null) {
            adjustReportJsonInfoMap.putAll(map);
        }
    }

    /**
     * Merges into tiktokReportMap by putAll, following the same overwrite-and-keep rule as the
     * adjust setter above.
     */
    public void setTiktokReportJsonInfoMap(Map<String,String> map) {
        if (map != null) {
            tiktokReportMap.putAll(map);
        }
    }

    /**
     * Merges into fireBaseReportJsonInfoMap. A null argument is skipped, but a non-null map
     * holding a null key or value still makes putAll throw.
     */
    public void setFireBaseReportJsonInfoMap(Map<String,String> map) {
        if (map != null) {
            fireBaseReportJsonInfoMap.putAll(map);
        }
    }



    /**
     * The this. prefix is needed because the parameter shadows the field; without it, putAll would
     * run on the argument itself and leave the field untouched.
     */
    public void setKuaishouReportMap(Map<String, String> kuaishouReportMap) {
        if (kuaishouReportMap != null) {
            this.kuaishouReportMap.putAll(kuaishouReportMap);
        }
    }

    /**
     * Writes to appFlayerReportMap despite the different spelling; the merge rules match the other
     * report setters.
     */
    public void setAppFlyerReportMap(Map<String, String> appFlyerReportMap) {
        if (appFlyerReportMap != null) {
            this.appFlayerReportMap.putAll(appFlyerReportMap);
        }
    }

    /**
     * Concatenates a chosen subset of fields; mainUrl, h5HostUrl, tiktokReportMap and
     * loginRegisterType, among others, are not included, so this text does not show them. Maps and
     * lists print through their own toString, and a null string appears as 'null' inside the
     * quotes.
     */
    @Override
    public String toString() {
        return "ConfigParmsInfo{" +
                "channelId='" + channelId + '\'' +
                ", packName='" + packName + '\'' +
                ", appId='" + appId + '\'' +
                ", gameId='" + gameId + '\'' +
                ", sdkHostUrl='" + sdkHostUrl + '\'' +
                ", sdkHostList=" + sdkHostList +
                ", diagnoseUrl='" + diagnoseUrl + '\'' +
                ", captchaAppId='" + captchaAppId + '\'' +
                ", privacyUrl='" + privacyUrl + '\'' +
                ", termUrl='" + termUrl + '\'' +
                ", userRuleUrl='" + userRuleUrl + '\'' +
                ", childrenSafetyUrl='" + childrenSafetyUrl + '\'' +
                ", personalInfoUrl='" + personalInfoUrl + '\'' +
                ", thirdShareInfoUrl='" + thirdShareInfoUrl + '\'' +
                ", privacyOutlineUrl='" + privacyOutlineUrl + '\'' +
                ", adjustReportJsonInfoMap=" + adjustReportJsonInfoMap +
                ", fireBaseReportJsonInfoMap=" + fireBaseReportJsonInfoMap +
                ", faceBookReportJsonString='" + faceBookReportJsonString + '\'' +
                ", kuaishouReportMap=" + kuaishouReportMap +
                ", appFlayerReportMap=" + appFlayerReportMap +
                ", appFlyerToken='" + appFlyerToken + '\'' +
                ", vipApi='" + vipApi + '\'' +
                ", vipWebViewUrl='" + vipWebViewUrl + '\'' +
                ", daiKeAppId='" + daiKeAppId + '\'' +
                ", daiKeEmail='" + daiKeEmail + '\'' +
                ", daiKeSecret='" + daiKeSecret + '\'' +
                ", daiKeToken='" + daiKeToken + '\'' +
                ", isDaiKeEmail=" + isDaiKeEmail +
                ", tiktokAppkey='" + tiktokAppkey + '\'' +
                ", facebookAppId='" + facebookAppId + '\'' +
                ", facebookAppInviteUrl='" + facebookAppInviteUrl + '\'' +
                ", facebookAppSecret='" + facebookAppSecret + '\'' +
                ", googleConversionId='" + googleConversionId + '\'' +
                ", googleLabelInstall='" + googleLabelInstall + '\'' +
                ", googleLabelLaunch='" + googleLabelLaunch + '\'' +
                ", googleLabelPurchase='" + googleLabelPurchase + '\'' +
                ", googleClientId='" + googleClientId + '\'' +
                ", googleGameId='" + googleGameId + '\'' +
                ", googleLoginType='" + googleLoginType + '\'' +
                ", googlePublicKey='" + googlePublicKey + '\'' +
                ", gdtAppId='" + gdtAppId + '\'' +
                ", gdtAppKey='" + gdtAppKey + '\'' +
                ", huaweiAbroadAppId='" + huaweiAbroadAppId + '\'' +
                ", environment='" + environment + '\'' +
                ", stage='" + stage + '\'' +
                ", paySsionApiKey='" + paySsionApiKey + '\'' +
                ", paySsionSecretKey='" + paySsionSecretKey + '\'' +
                ", qqAppId='" + qqAppId + '\'' +
                ", wechatAppId='" + wechatAppId + '\'' +
                ", weiboAppKey='" + weiboAppKey + '\'' +
                ", weiboRedirectUrl='" + weiboRedirectUrl + '\'' +
                ", toutiaoAppId='" + toutiaoAppId + '\'' +
                ", twitterConsumerKey='" + twitterConsumerKey + '\'' +
                ", twitterConsumerSecret='" + twitterConsumerSecret + '\'' +
                ", twitterCallbackUrl='" + twitterCallbackUrl + '\'' +
                ", adjustAppSecret='" + adjustAppSecret + '\'' +
                ", adjustAppToken='" + adjustAppToken + '\'' +
                ", adjustActivation='" + adjustActivation + '\'' +
                ", kuaishouAppId='" + kuaishouAppId + '\'' +
                ", kuaishouAppName='" + kuaishouAppName + '\'' +
                ", parkwayEnv=" + parkwayEnv +
                ", isAdjustIndiaReport=" + isAdjustIndiaReport +
                ", isSDKTraceLogReport=" + isSDKTraceLogReport +
                ", isSLSStopReport=" + isSLSStopReport +
                ", isForceBindOrRealName=" + isForceBindOrRealName +
                ", isShowVipEntrance=" + isShowVipEntrance +
                ", isParkWayEnvState=" + isParkWayEnvState +
                ", achievementConfig=" + achievementConfig +
                '}';
    }

    /**
     * The getters below return field references directly; for list and map fields the caller
     * receives the live object, and any change made to it shows up here.
     */
    public String getAccountCenterHost() {
        return accountCenterHost;
    }

    public Map<String,AchievementItem> getAchievementConfig() {
        return achievementConfig;
    }

    public String getAdjustActivation() {
        return adjustActivation;
    }

    public String getAdjustAppSecret() {
        return adjustAppSecret;
    }

    public String getAdjustAppToken() {
        return adjustAppToken;
    }

    /**
     * Returns the internal concurrent map itself, not a copy. Writes made through it skip the
     * setter's null check but still fall under the map's no-null rule.
     */
    public Map<String,HashMap<String,String>> getAdjustReportJsonInfoMap() {
        return adjustReportJsonInfoMap;
    }

    public String getAliPromotionalText() {
        return aliPromotionalText;
    }

    public String getAliYunSecret() {
        return aliYunSecret;
    }

    public Map<String, String> getAppFlyerReportMap() {
        return appFlayerReportMap;
    }

    public String getAppFlyerToken() {
        return appFlyerToken;
    }

    public String getAppId() {
        return appId;
    }

    public String getCaptchaAppId() {
        return captchaAppId;
    }

    public String getCaptchaUrl() {
        return captchaUrl;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChildrenSafetyUrl() {
        return childrenSafetyUrl;
    }

    public String getChuanglanAppId() {
        return chuanglanAppId;
    }

    public String getDaiKeAppId() {
        return daiKeAppId;
    }

    public String getDaiKeEmail() {
        return daiKeEmail;
    }

    public String getDaiKeSecret() {
        return daiKeSecret;
    }

    public String getDaiKeToken() {
        return daiKeToken;
    }

    public String getDeviceScoreUrl() {
        return deviceScoreUrl;
    }

    public String getDiagnoseUrl() {
        return diagnoseUrl;
    }

    public String getDistributionUrl() {
        return distributionUrl;
    }

    /**
     * Null until setEmailSuffixList stores a list; the stored list is the caller's own object.
     */
    public List<String> getEmailSuffixList() {
        return emailSuffixList;
    }

    public String getEnvironment() {
        return environment;
    }

    /**
     * Reads faceBookReportJsonString; this accessor pair drops the String suffix of the field
     * name.
     */
    public String getFaceBookReportJson() {
        return faceBookReportJsonString;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public String getFacebookAppInviteUrl() {
        return facebookAppInviteUrl;
    }

    public String getFacebookAppSecret() {
        return facebookAppSecret;
    }

    public String getFauUrl() {
        return fauUrl;
    }

    public Map<String,String> getFireBaseReportJsonInfoMap() {
        return fireBaseReportJsonInfoMap;
    }

    public String getForumEnvId() {
        return forumEnvId;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGdtAppId() {
        return gdtAppId;
    }

    public String getGdtAppKey() {
        return gdtAppKey;
    }

    public String getGmEnvId() {
        return gmEnvId;
    }

    public String getGoogleClientId() {
        return googleClientId;
    }

    public String getGoogleConversionId() {
        return googleConversionId;
    }

    public String getGoogleGameId() {
        return googleGameId;
    }

    public String getGoogleLabelInstall() {
        return googleLabelInstall;
    }

    public String getGoogleLabelLaunch() {
        return googleLabelLaunch;
    }

    public String getGoogleLabelPurchase() {
        return googleLabelPurchase;
    }

    public String getGoogleLoginType() {
        return googleLoginType;
    }

    public String getGooglePublicKey() {
        return googlePublicKey;
    }

    public String getH5HostUrl() {
        return h5HostUrl;
    }

    public String getHonorAppId() {
        return honorAppId;
    }

    public String getHonorCpId() {
        return honorCpId;
    }

    public String getHuaweiAbroadAppId() {
        return huaweiAbroadAppId;
    }

    /**
     * Can return null if setIaaAdUnitIDList was given null, even though the field starts as an
     * empty list.
     */
    public List<String> getIaaAdUnitIDList() {
        return iaaAdUnitIDList;
    }

    public String getIaaSdkKey() {
        return iaaSdkKey;
    }

    public String getIpv6Url() {
        return ipv6Url;
    }

    public String getKuaishouAppId() {
        return kuaishouAppId;
    }

    public String getKuaishouAppName() {
        return kuaishouAppName;
    }

    public Map<String, String> getKuaishouReportMap() {
        return kuaishouReportMap;
    }

    public String getLineChannelId() {
        return lineChannelId;
    }

    public Map<String, List<Integer>> getLoginOrderByLang() {
        return loginOrderByLang;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public List<Integer> getMianyanProviderList() {
        return mianyanProviderList;
    }

    public String getOaidCert() {
        return oaidCert;
    }

    public String getPackName() {
        return packName;
    }

    /**
     * The same raw value that isSDKDebug checks, so reading it here and calling isSDKDebug always
     * reflect the same field.
     */
    public String getParkwayEnv() {
        return parkwayEnv;
    }

    public List<String> getPayOrderList() {
        return payOrderList;
    }

    public String getPaySsionApiKey() {
        return paySsionApiKey;
    }

    public String getPaySsionSecretKey() {
        return paySsionSecretKey;
    }

    public String getPersonalInfoUrl() {
        return personalInfoUrl;
    }

    public String getPlutoMallUrl() {
        return plutoMallUrl;
    }

    public String getPrivacyOutlineUrl() {
        return privacyOutlineUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getQqAppId() {
        return qqAppId;
    }

    public ReportJsonInfo getReportJsonInfo() {
        return reportJsonInfo;
    }

    public String getScanLoginUrl() {
        return scanLoginUrl;
    }

    /**
     * The same instance that setSdkHostList appends to, so its contents reflect every earlier
     * call.
     */
    public List<String> getSdkHostList() {
        return sdkHostList;
    }

    public String getSdkHostUrl() {
        return sdkHostUrl;
    }

    public List<String> getSlsLiteCommonParamsEvents() {
        return slsLiteCommonParamsEvents;
    }

    public String getStage() {
        return stage;
    }

    public String getTapClientId() {
        return tapClientId;
    }

    public String getTapClientToken() {
        return tapClientToken;
    }

    public String getTermUrl() {
        return termUrl;
    }

    public String getThirdShareInfoUrl() {
        return thirdShareInfoUrl;
    }

    public String getTiktokAdsAppId() {
        return tiktokAdsAppId;
    }

    public String getTiktokAppkey() {
        return tiktokAppkey;
    }

    public String getTiktokRedirectUri() {
        return tiktokRedirectUri;
    }

    /**
     * Paired with setTiktokReportJsonInfoMap rather than with a setter of matching name.
     */
    public Map<String, String> getTiktokReportMap() {
        return tiktokReportMap;
    }

    public String getToutiaoAppId() {
        return toutiaoAppId;
    }

    public String getTwitterCallbackUrl() {
        return twitterCallbackUrl;
    }

    public String getTwitterConsumerKey() {
        return twitterConsumerKey;
    }

    public String getTwitterConsumerSecret() {
        return twitterConsumerSecret;
    }

    public String getUserRuleUrl() {
        return userRuleUrl;
    }

    public String getVipApi() {
        return vipApi;
    }

    public String getVipWebViewUrl() {
        return vipWebViewUrl;
    }

    public String getWebCashierUrl() {
        return webCashierUrl;
    }

    public List<String> getWebUrlList() {
        return webUrlList;
    }

    public String getWechatAppId() {
        return wechatAppId;
    }

    public String getWeiboAppKey() {
        return weiboAppKey;
    }

    public String getWeiboRedirectUrl() {
        return weiboRedirectUrl;
    }

    public boolean isAdjustIndiaReport() {
        return isAdjustIndiaReport;
    }

    /**
     * Reads the boolean flag, not the daiKeEmail string that getDaiKeEmail returns.
     */
    public boolean isDaiKeEmail() {
        return isDaiKeEmail;
    }

    /**
     * True only when loginRegisterType is 1 or 2. The default 0 gives false, and so do values such
     * as 3 or -1, because no other value is checked.
     */
    public boolean isForbiddenLoginOrRegister() {
        return this.loginRegisterType == 1 || this.loginRegisterType == 2;
    }

    public boolean isForceBindOrRealName() {
        return isForceBindOrRealName;
    }

    public boolean isParkWayEnvState() {
        return isParkWayEnvState;
    }

    public boolean isReportPurchaseFromDap() {
        return isReportPurchaseFromDap;
    }

    public boolean isSDKTraceLogReport() {
        return isSDKTraceLogReport;
    }

    public boolean isSLSStopReport() {
        return isSLSStopReport;
    }

    public boolean isShowDeviceManager() {
        return showDeviceManager;
    }

    public boolean isShowScanLoginEntrance() {
        return isShowScanLoginEntrance;
    }

    public boolean isShowVipEntrance() {
        return isShowVipEntrance;
    }

    /**
     * The setters below store the argument as given, null included, with no validation or copying;
     * only the report-map setters and setSdkHostList above merge instead.
     */
    public void setAccountCenterHost(String accountCenterHost) {
        this.accountCenterHost = accountCenterHost;
    }

    /**
     * Keeps the caller's map, so later edits the caller makes to it show through
     * getAchievementConfig.
     */
    public void setAchievementConfig(Map<String, AchievementItem> achievementConfig) {
        this.achievementConfig = achievementConfig;
    }

    public void setAdjustActivation(String adjustActivation) {
        this.adjustActivation = adjustActivation;
    }

    public void setAdjustAppSecret(String adjustAppSecret) {
        this.adjustAppSecret = adjustAppSecret;
    }

    public void setAdjustAppToken(String adjustAppToken) {
        this.adjustAppToken = adjustAppToken;
    }

    /**
     * Boolean setters like this one write to is-prefixed fields whose names differ from the
     * parameter, so no this. prefix is needed.
     */
    public void setAdjustIndiaReport(boolean adjustIndiaReport) {
        isAdjustIndiaReport = adjustIndiaReport;
    }

    public void setAliPromotionalText(String aliPromotionalText) {
        this.aliPromotionalText = aliPromotionalText;
    }

    public void setAliYunSecret(String aliYunSecret) {
        this.aliYunSecret = aliYunSecret;
    }

    public void setAppFlyerToken(String appFlyerToken) {
        this.appFlyerToken = appFlyerToken;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCaptchaAppId(String captchaAppId) {
        this.captchaAppId = captchaAppId;
    }

    public void setCaptchaUrl(String captchaUrl) {
        this.captchaUrl = captchaUrl;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChildrenSafetyUrl(String childrenSafetyUrl) {
        this.childrenSafetyUrl = childrenSafetyUrl;
    }

    public void setChuanglanAppId(String chuanglanAppId) {
        this.chuanglanAppId = chuanglanAppId;
    }

    public void setDaiKeAppId(String daiKeAppId) {
        this.daiKeAppId = daiKeAppId;
    }

    public void setDaiKeEmail(String daiKeEmail) {
        this.daiKeEmail = daiKeEmail;
    }

    /**
     * Overloads the String version above, and Java picks the overload by argument type:
     * setDaiKeEmail(true) writes isDaiKeEmail, while setDaiKeEmail("x") writes daiKeEmail.
     */
    public void setDaiKeEmail(boolean daiKeEmail) {
        isDaiKeEmail = daiKeEmail;
    }

    public void setDaiKeSecret(String daiKeSecret) {
        this.daiKeSecret = daiKeSecret;
    }

    public void setDaiKeToken(String daiKeToken) {
        this.daiKeToken = daiKeToken;
    }

    public void setDeviceScoreUrl(String deviceScoreUrl) {
        this.deviceScoreUrl = deviceScoreUrl;
    }

    public void setDiagnoseUrl(String diagnoseUrl) {
        this.diagnoseUrl = diagnoseUrl;
    }

    public void setDistributionUrl(String distributionUrl) {
        this.distributionUrl = distributionUrl;
    }

    public void setEmailSuffixList(List<String> emailSuffixList) {
        this.emailSuffixList = emailSuffixList;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public void setFaceBookReportJson(String faceBookReportJsonString) {
        this.faceBookReportJsonString = faceBookReportJsonString;
    }

    public void setFacebookAppId(String facebookAppId) {
        this.facebookAppId = facebookAppId;
    }

    public void setFacebookAppInviteUrl(String facebookAppInviteUrl) {
        this.facebookAppInviteUrl = facebookAppInviteUrl;
    }

    public void setFacebookAppSecret(String facebookAppSecret) {
        this.facebookAppSecret = facebookAppSecret;
    }

    public void setFauUrl(String fauUrl) {
        this.fauUrl = fauUrl;
    }

    public void setForceBindOrRealName(boolean forceBindOrRealName) {
        isForceBindOrRealName = forceBindOrRealName;
    }

    public void setForumEnvId(String forumEnvId) {
        this.forumEnvId = forumEnvId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setGdtAppId(String gdtAppId) {
        this.gdtAppId = gdtAppId;
    }

    public void setGdtAppKey(String gdtAppKey) {
        this.gdtAppKey = gdtAppKey;
    }

    public void setGmEnvId(String gmEnvId) {
        this.gmEnvId = gmEnvId;
    }

    public void setGoogleClientId(String googleClientId) {
        this.googleClientId = googleClientId;
    }

    public void setGoogleConversionId(String googleConversionId) {
        this.googleConversionId = googleConversionId;
    }

    public void setGoogleGameId(String googleGameId) {
        this.googleGameId = googleGameId;
    }

    public void setGoogleLabelInstall(String googleLabelInstall) {
        this.googleLabelInstall = googleLabelInstall;
    }

    public void setGoogleLabelLaunch(String googleLabelLaunch) {
        this.googleLabelLaunch = googleLabelLaunch;
    }

    public void setGoogleLabelPurchase(String googleLabelPurchase) {
        this.googleLabelPurchase = googleLabelPurchase;
    }

    public void setGoogleLoginType(String googleLoginType) {
        this.googleLoginType = googleLoginType;
    }

    public void setGooglePublicKey(String googlePublicKey) {
        this.googlePublicKey = googlePublicKey;
    }

    public void setH5HostUrl(String h5HostUrl) {
        this.h5HostUrl = h5HostUrl;
    }

    public void setHonorAppId(String honorAppId) {
        this.honorAppId = honorAppId;
    }

    public void setHonorCpId(String honorCpId) {
        this.honorCpId = honorCpId;
    }

    public void setHuaweiAbroadAppId(String huaweiAbroadAppId) {
        this.huaweiAbroadAppId = huaweiAbroadAppId;
    }

    /**
     * Replaces the empty list built at construction with the caller's reference, unlike
     * setSdkHostList, which appends.
     */
    public void setIaaAdUnitIDList(List<String> iaaAdUnitIDList) {
        this.iaaAdUnitIDList = iaaAdUnitIDList;
    }

    public void setIaaSdkKey(String iaaSdkKey) {
        this.iaaSdkKey = iaaSdkKey;
    }

    public void setIpv6Url(String ipv6Url) {
        this.ipv6Url = ipv6Url;
    }

    public void setKuaishouAppId(String kuaishouAppId) {
        this.kuaishouAppId = kuaishouAppId;
    }

    public void setKuaishouAppName(String kuaishouAppName) {
        this.kuaishouAppName = kuaishouAppName;
    }

    public void setLineChannelId(String lineChannelId) {
        this.lineChannelId = lineChannelId;
    }

    public void setLoginOrderByLang(Map<String, List<Integer>> loginOrderByLang) {
        this.loginOrderByLang = loginOrderByLang;
    }

    /**
     * Accepts any int, but only 1 and 2 make isForbiddenLoginOrRegister return true; passing 3,
     * for example, leaves it false.
     */
    public void setLoginRegisterType(int loginRegisterType) {
        this.loginRegisterType = loginRegisterType;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public void setMianyanProviderList(List<Integer> mianyanProviderList) {
        this.mianyanProviderList = mianyanProviderList;
    }

    public void setOaidCert(String oaidCert) {
        this.oaidCert = oaidCert;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public void setParkWayEnvState(boolean parkWayEnvState) {
        isParkWayEnvState = parkWayEnvState;
    }

    /**
     * Changes the result of the next isSDKDebug call, because that method reads this field each
     * time it runs.
     */
    public void setParkwayEnv(String parkwayEnv) {
        this.parkwayEnv = parkwayEnv;
    }

    public void setPayOrderList(List<String> payOrderList) {
        this.payOrderList = payOrderList;
    }

    public void setPaySsionApiKey(String paySsionApiKey) {
        this.paySsionApiKey = paySsionApiKey;
    }

    public void setPaySsionSecretKey(String paySsionSecretKey) {
        this.paySsionSecretKey = paySsionSecretKey;
    }

    public void setPersonalInfoUrl(String personalInfoUrl) {
        this.personalInfoUrl = personalInfoUrl;
    }

    public void setPlutoMallUrl(String plutoMallUrl) {
        this.plutoMallUrl = plutoMallUrl;
    }

    public void setPrivacyOutlineUrl(String privacyOutlineUrl) {
        this.privacyOutlineUrl = privacyOutlineUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public void setQqAppId(String qqAppId) {
        this.qqAppId = qqAppId;
    }

    public void setReportJsonInfo(ReportJsonInfo reportJsonInfo) {
        this.reportJsonInfo = reportJsonInfo;
    }

    public void setReportPurchaseFromDap(boolean reportPurchaseFromDap) {
        isReportPurchaseFromDap = reportPurchaseFromDap;
    }

    /**
     * The parameter name is capitalised, but it assigns isSDKTraceLogReport, which the getter of
     * the same name reads back.
     */
    public void setSDKTraceLogReport(boolean SDKTraceLogReport) {
        isSDKTraceLogReport = SDKTraceLogReport;
    }

    public void setSLSStopReport(boolean SLSStopReport) {
        isSLSStopReport = SLSStopReport;
    }

    public void setScanLoginUrl(String scanLoginUrl) {
        this.scanLoginUrl = scanLoginUrl;
    }

    public void setSdkHostUrl(String sdkHostUrl) {
        this.sdkHostUrl = sdkHostUrl;
    }

    /**
     * Stores the raw string. isShowAliRecommend later treats only "1" as on, so passing "true"
     * here reads as off.
     */
    public void setShowAliRecommend(String showAliRecommend) {
        this.showAliRecommend = showAliRecommend;
    }

    public void setShowDeviceManager(boolean showDeviceManager) {
        this.showDeviceManager = showDeviceManager;
    }

    public void setShowScanLoginEntrance(boolean showScanLoginEntrance) {
        isShowScanLoginEntrance = showScanLoginEntrance;
    }

    public void setShowVipEntrance(boolean showVipEntrance) {
        isShowVipEntrance = showVipEntrance;
    }

    public void setSlsLiteCommonParamsEvents(List<String> slsLiteCommonParamsEvents) {
        this.slsLiteCommonParamsEvents = slsLiteCommonParamsEvents;
    }

    /**
     * Nothing is parsed here; a bad string such as "x" is only handled later by getSlsLogLevel,
     * which then returns 0.
     */
    public void setSlsLogLevel(String slsLogLevel) {
        this.slsLogLevel = slsLogLevel;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public void setTapClientId(String tapClientId) {
        this.tapClientId = tapClientId;
    }

    public void setTapClientToken(String tapClientToken) {
        this.tapClientToken = tapClientToken;
    }

    public void setTermUrl(String termUrl) {
        this.termUrl = termUrl;
    }

    public void setThirdShareInfoUrl(String thirdShareInfoUrl) {
        this.thirdShareInfoUrl = thirdShareInfoUrl;
    }

    public void setTiktokAdsAppId(String tiktokAdsAppId) {
        this.tiktokAdsAppId = tiktokAdsAppId;
    }

    public void setTiktokAppkey(String tiktokAppkey) {
        this.tiktokAppkey = tiktokAppkey;
    }

    public void setTiktokRedirectUri(String tiktokRedirectUri) {
        this.tiktokRedirectUri = tiktokRedirectUri;
    }

    public void setToutiaoAppId(String toutiaoAppId) {
        this.toutiaoAppId = toutiaoAppId;
    }

    public void setTwitterCallbackUrl(String twitterCallbackUrl) {
        this.twitterCallbackUrl = twitterCallbackUrl;
    }

    public void setTwitterConsumerKey(String twitterConsumerKey) {
        this.twitterConsumerKey = twitterConsumerKey;
    }

    public void setTwitterConsumerSecret(String twitterConsumerSecret) {
        this.twitterConsumerSecret = twitterConsumerSecret;
    }

    public void setUserRuleUrl(String userRuleUrl) {
        this.userRuleUrl = userRuleUrl;
    }

    public void setVipApi(String vipApi) {
        this.vipApi = vipApi;
    }

    public void setVipWebViewUrl(String vipWebViewUrl) {
        this.vipWebViewUrl = vipWebViewUrl;
    }

    public void setWebCashierUrl(String webCashierUrl) {
        this.webCashierUrl = webCashierUrl;
    }

    /**
     * Stores the reference as given; getWebUrlList returns null until this is called.
     */
    public void setWebUrlList(List<String> webUrlList) {
        this.webUrlList = webUrlList;
    }

    public void setWechatAppId(String wechatAppId) {
        this.wechatAppId = wechatAppId;
    }

    public void setWeiboAppKey(String weiboAppKey) {
        this.weiboAppKey = weiboAppKey;
    }

    public void setWeiboRedirectUrl(String weiboRedirectUrl) {
        this.weiboRedirectUrl = weiboRedirectUrl;
    }
}

/*
 * Copies server-delivered ParkWay configuration into the SDK's runtime holders. initConfigInfo
 * fills a ConfigParmsInfo field by field, then passes the same instance through initReportSwitch,
 * initAbroadConfig and initDomesticConfig in that order, each writing into it and handing it back.
 * initParkWaySwitch separately writes feature switches and a few report values into a Bundle, and
 * also copies two manifest meta-data entries read through the application context.
 * initReportJsonInfo adds report mappings to an existing ConfigParmsInfo and is independent of the
 * other calls. The class has no fields; its one write outside its arguments is the use_ad_kit
 * value put through SPUtil.
 */
package com.galnotra.sdk.base.strategy;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.ConfigParmsInfo;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.core.bean.AliYunBean;
import com.galnotra.sdk.core.bean.ChuanglanBean;
import com.galnotra.sdk.core.bean.MianyanConfigBean;
import com.galnotra.sdk.core.bean.ParkWayInfo;
import com.galnotra.sdk.core.bean.ReportJsonInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SDKConfigManager {

    public SDKConfigManager() {
    }

    /**
     * Mutates and returns the same ConfigParmsInfo it receives. PackInfo, AppInfo, BaseUrl,
     * Captcha, Appsflyer, Adjust, SlsLog, FeatureSwitch, Daike and Toutiao are dereferenced
     * directly, so they must be non-null; the blocks wrapped in null checks further down are the
     * optional ones.
     */
    public ConfigParmsInfo initConfigInfo(ConfigParmsInfo configParmsInfo, ParkWayInfo parkWayInfoBean) {
        configParmsInfo.setPackName(parkWayInfoBean.getPackInfo().getPackName());
        configParmsInfo.setGmEnvId(parkWayInfoBean.getPackInfo().getGmEnvId());
        configParmsInfo.setMainUrl(parkWayInfoBean.getPackInfo().getMainUrl());
        configParmsInfo.setDistributionUrl(parkWayInfoBean.getPackInfo().getDistributionUrl());
        configParmsInfo.setAppId(parkWayInfoBean.getAppInfo().getAppId());
        configParmsInfo.setGameId(parkWayInfoBean.getAppInfo().getGameId());
        configParmsInfo.setChannelId(parkWayInfoBean.getPackInfo().getChannelId());
        configParmsInfo.setH5HostUrl(parkWayInfoBean.getBaseUrl().parkH5Host);
        configParmsInfo.setSdkHostUrl(parkWayInfoBean.getBaseUrl().getSdk());
        configParmsInfo.setIpv6Url(parkWayInfoBean.getBaseUrl().getIpv6());
        configParmsInfo.setScanLoginUrl(parkWayInfoBean.getBaseUrl().getScanUrl());
        configParmsInfo.setCaptchaUrl(parkWayInfoBean.getBaseUrl().getCaptchaUrl());
        configParmsInfo.setFauUrl(parkWayInfoBean.getBaseUrl().getFauUrl());
        configParmsInfo.setDeviceScoreUrl(parkWayInfoBean.getBaseUrl().getDeviceScore());
        configParmsInfo.setWebCashierUrl(parkWayInfoBean.getBaseUrl().getWebCashier());
        configParmsInfo.setPlutoMallUrl(parkWayInfoBean.getBaseUrl().getPlutoMallServer());
        configParmsInfo.setLoginOrderByLang(parkWayInfoBean.getLoginOrderByLang());
        // Without a pay config the pay order list is not touched, so configParmsInfo keeps
        // whatever list it already held.
        if (null != parkWayInfoBean.getPayConfig()) {
            configParmsInfo.setPayOrderList(parkWayInfoBean.getPayConfig().getPayOrderList());
        }
        configParmsInfo.setAccountCenterHost(parkWayInfoBean.getBaseUrl().getAccountCenterHost());
        // A non-empty server list wins; otherwise the list falls back to the single sdk host.
        // Example: the server list is empty and getSdk returns "h", so the host list becomes the
        // one-element fixed-size list ["h"].
        if (null != parkWayInfoBean.getBaseUrl().getSdkServerList() && parkWayInfoBean.getBaseUrl().getSdkServerList().size() > 0) {
            configParmsInfo.setSdkHostList(parkWayInfoBean.getBaseUrl().getSdkServerList());
        } else {
            configParmsInfo.setSdkHostList(Arrays.asList(parkWayInfoBean.getBaseUrl().getSdk()));
        }
        configParmsInfo.setWebUrlList(parkWayInfoBean.getBaseUrl().getWebUrlList());
        configParmsInfo.setCaptchaAppId(parkWayInfoBean.getCaptcha().getAppId());
        // Any non-empty environment other than exactly "prod" marks the debug state; null or empty
        // counts as not debug.
        configParmsInfo.setParkWayEnvState(checkEnvironmentDebug(parkWayInfoBean.getMetaInfo().getEnvironment()));
        configParmsInfo.setDiagnoseUrl(parkWayInfoBean.getBaseUrl().getDiagnose());
        configParmsInfo.setAppFlyerToken(parkWayInfoBean.getAppsflyer().getDevKey());
        configParmsInfo.setAdjustAppToken(parkWayInfoBean.getAdjust().getAppToken());
        configParmsInfo.setAchievementConfig(parkWayInfoBean.getAchievementConfig());
        if(null!=parkWayInfoBean.getMetaInfo()) {
            configParmsInfo.setParkwayEnv(parkWayInfoBean.getMetaInfo().getEnvironment());
        }
        configParmsInfo.setSlsLogLevel(parkWayInfoBean.getSlsLog().getLogLevel());
        // Feature switches arrive as ints and go through getSwitchBooleanState, where 0 means
        // false and every other value means true.
        configParmsInfo.setShowVipEntrance(getSwitchBooleanState(parkWayInfoBean.getFeatureSwitch().getShowVipEntrance()));
        configParmsInfo.setShowScanLoginEntrance(getSwitchBooleanState(parkWayInfoBean.getFeatureSwitch().getLoginQRCode()));
        configParmsInfo.setDaiKeAppId(parkWayInfoBean.getDaike().getAppId());
        configParmsInfo.setDaiKeSecret(parkWayInfoBean.getDaike().getSecret());
        configParmsInfo.setDaiKeToken(parkWayInfoBean.getDaike().getToken());
        configParmsInfo.setDaiKeEmail(parkWayInfoBean.getDaike().getEmail());
        configParmsInfo.setDaiKeEmail(parkWayInfoBean.getFeatureSwitch().getDaikeEmail() == 1);
        // This switch goes through SPUtil under the key use_ad_kit instead of onto
        // configParmsInfo, so readers must look it up there.
        com.galnotra.sdk.common.util.SPUtil.put("use_ad_kit", parkWayInfoBean.getFeatureSwitch().useAdKit);
        configParmsInfo.setAdjustAppSecret(parkWayInfoBean.getAdjust().getAppSecret());
        configParmsInfo.setToutiaoAppId(parkWayInfoBean.getToutiao().getAppId());
        // Each optional provider block below only runs when its bean is present; when absent, the
        // matching fields keep their previous values rather than being cleared.
        if(null!=parkWayInfoBean.getHonorBean()) {
            configParmsInfo.setHonorAppId(parkWayInfoBean.getHonorBean().getAppId());
            configParmsInfo.setHonorCpId(parkWayInfoBean.getHonorBean().getCpId());
        }
        if(null!=parkWayInfoBean.getFacebook()) {
            configParmsInfo.setFacebookAppId(parkWayInfoBean.getFacebook().getAppId());
        }
        if(null!=parkWayInfoBean.getApplovin()) {
            configParmsInfo.setIaaSdkKey(parkWayInfoBean.getApplovin().getSdkKey());
            configParmsInfo.setIaaAdUnitIDList(parkWayInfoBean.getApplovin().getAdUnitIDList());
        }
        if(null!=parkWayInfoBean.getTiktokAdsBean()) {
            configParmsInfo.setTiktokAdsAppId(parkWayInfoBean.getTiktokAdsBean().getAppId());
        }
        if(null!=parkWayInfoBean.getTapBean()) {
            configParmsInfo.setTapClientId(parkWayInfoBean.getTapBean().getClientId());
            configParmsInfo.setTapClientToken(parkWayInfoBean.getTapBean().getClientToken());
        }
        if(null!=parkWayInfoBean.getForumBean()) {
            configParmsInfo.setForumEnvId(parkWayInfoBean.getForumBean().getForumEnvid());
        }
        MianyanConfigBean mianyanConfig = parkWayInfoBean.getMianyanConfig();
        ChuanglanBean chuanglanBean = parkWayInfoBean.getChuanglan();
        // Unlike the guarded blocks above, these two are set to null explicitly when their bean is
        // missing, so a prior value is cleared.
        configParmsInfo.setMianyanProviderList(mianyanConfig != null ? mianyanConfig.getProviderList() : null);
        configParmsInfo.setChuanglanAppId(chuanglanBean != null ? chuanglanBean.getAppId() : null);
        AliYunBean aliYunBean = parkWayInfoBean.getAliYunBean();
        if (aliYunBean != null) {
            configParmsInfo.setAliYunSecret(aliYunBean.getSecret());
        }
        // Login register type and email suffixes are set only when account settings exist; the raw
        // comma-separated suffix string is normalised by parseEmailSuffixList.
        if(parkWayInfoBean.getAccountSettingBean() != null) {
            configParmsInfo.setLoginRegisterType(parkWayInfoBean.getAccountSettingBean().getLoginRegisterType());
            configParmsInfo.setEmailSuffixList(parseEmailSuffixList(parkWayInfoBean.getAccountSettingBean().getEmailSuffixList()));
        }
        // Called last so they run after the core fields are set; each writes into the same
        // instance, and their return values are not needed because they return that instance.
        initReportSwitch(configParmsInfo, parkWayInfoBean);
        initAbroadConfig(configParmsInfo, parkWayInfoBean);
        initDomesticConfig(configParmsInfo, parkWayInfoBean);
        return configParmsInfo;
    }

    private static List<String> parseEmailSuffixList(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return new ArrayList<>();
        }
        Set<String> parsed = new LinkedHashSet<>();
        for (String item : raw.split(",")) {
            String value = item.trim();
            // Loops so that repeated markers are removed with trimming between them: "@ @x"
            // becomes "@x" and then "x".
            while (value.startsWith("@")) {
                value = value.substring(1).trim();
            }
            if (!value.isEmpty()) {
                parsed.add(value);
            }
        }
        return new ArrayList<>(parsed);
    }

    /**
     * The match on "prod" is case-sensitive, so "Prod" or "test" both return true.
     */
    private boolean checkEnvironmentDebug(String environment) {
        return !TextUtils.isEmpty(environment) && !"prod".equals(environment);
    }

    /**
     * Converts five int feature switches to booleans on configParmsInfo; like initConfigInfo it
     * expects getFeatureSwitch to be non-null.
     */
    private ConfigParmsInfo initReportSwitch(ConfigParmsInfo configParmsInfo, ParkWayInfo parkWayInfoBean) {
        configParmsInfo.setAdjustIndiaReport(getSwitchBooleanState(parkWayInfoBean.getFeatureSwitch().getReportAdjustIndia()));
        configParmsInfo.setSDKTraceLogReport(getSwitchBooleanState(parkWayInfoBean.getFeatureSwitch().getSdkSls()));
        configParmsInfo.setSLSStopReport(getSwitchBooleanState(parkWayInfoBean.getFeatureSwitch().getReportALiCP()));
        configParmsInfo.setReportPurchaseFromDap(getSwitchBooleanState(parkWayInfoBean.getFeatureSwitch().chargeEventDapDataSource));
        configParmsInfo.setShowDeviceManager(getSwitchBooleanState(parkWayInfoBean.getFeatureSwitch().getShowDeviceManager()));
        return configParmsInfo;
    }

    /**
     * Writes into the Bundle passed in and returns that same Bundle; FeatureSwitch, Report and
     * SlsLog are dereferenced directly and must be present.
     */
    public Bundle initParkWaySwitch(Bundle bundle, ParkWayInfo parkWayInfoBean) {
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_diagnose_network", parkWayInfoBean.getFeatureSwitch().getDiagnoseNetwork());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_is_vest", parkWayInfoBean.getFeatureSwitch().getIsVest());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_is_vietnam", parkWayInfoBean.getFeatureSwitch().getIsVietnam());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_is_vietnam_pb", parkWayInfoBean.getFeatureSwitch().getIsVietnamPb());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_is_vietnam_verify_phone", parkWayInfoBean.getFeatureSwitch().vietnamVerify);
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_is_vietnam_force_realname", parkWayInfoBean.getFeatureSwitch().vietnamForceRealName);
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_show_protocol_en", parkWayInfoBean.getFeatureSwitch().getShowProtocolEn());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_lilith_logo", parkWayInfoBean.getFeatureSwitch().getShowLilithElement());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_show_ori_protocol", parkWayInfoBean.getFeatureSwitch().getShowOrigin());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_show_term_view_by_server", parkWayInfoBean.getFeatureSwitch().getShowTermViewByServer());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_is_debug", parkWayInfoBean.getFeatureSwitch().getIsDebug());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switcher_login_quick", parkWayInfoBean.getFeatureSwitch().getLoginQuick());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switcher_login_auto", parkWayInfoBean.getFeatureSwitch().getLoginAuto());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switcher_hide_cancel_account", parkWayInfoBean.getFeatureSwitch().getHideCancelAccount());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switcher_scan_login", parkWayInfoBean.getFeatureSwitch().getLoginQRCode());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_is_far_light", parkWayInfoBean.getFeatureSwitch().getShowFarLight());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_show_login_exit_sec_confirm", parkWayInfoBean.getFeatureSwitch().getShowLoginExitSecConfirm());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_game_sls_report", parkWayInfoBean.getFeatureSwitch().getGameSlsReport());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switcher_pup_auth", parkWayInfoBean.getFeatureSwitch().getPupAuth());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_logstore_accelerate", parkWayInfoBean.getFeatureSwitch().getLogstoreAccelerate());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switch_p_ru_store", parkWayInfoBean.getFeatureSwitch().getpRuStore());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switch_p_oppo", parkWayInfoBean.getFeatureSwitch().getpOppo());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switch_p_honor", parkWayInfoBean.getFeatureSwitch().getpHonor());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switch_p_xiaomi", parkWayInfoBean.getFeatureSwitch().getpXiaoMi());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switch_p_vivo", parkWayInfoBean.getFeatureSwitch().getpVivo());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switch_p_dy", parkWayInfoBean.getFeatureSwitch().getpDouYin());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switch_p_g", parkWayInfoBean.getFeatureSwitch().getPGoogle());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switch_p_ali", parkWayInfoBean.getFeatureSwitch().getPAli());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switch_p_wt", parkWayInfoBean.getFeatureSwitch().getPWechat());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switcher_pay_ali_sign_contract", parkWayInfoBean.getFeatureSwitch().getAlipayAgreementSign());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switcher_login_qq", parkWayInfoBean.getFeatureSwitch().getLoginQq());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switcher_login_weibo", parkWayInfoBean.getFeatureSwitch().getLoginWeibo());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switcher_login_wechat", parkWayInfoBean.getFeatureSwitch().getLoginWechat());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switcher_login_twitter", parkWayInfoBean.getFeatureSwitch().getLoginTwitter());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switcher_login_google", parkWayInfoBean.getFeatureSwitch().getLoginGoogle());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switcher_login_fb", parkWayInfoBean.getFeatureSwitch().getLoginFacebook());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switcher_login_tiktok", parkWayInfoBean.getFeatureSwitch().getLoginTikTok());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switcher_login_lilith", parkWayInfoBean.getFeatureSwitch().getLoginLilith());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switcher_login_google_play_games_services", parkWayInfoBean.getFeatureSwitch().getLoginGooglePalyGamesServices());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switcher_login_steam", parkWayInfoBean.getFeatureSwitch().getLoginSteam());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switcher_login_by_qrcode", parkWayInfoBean.getFeatureSwitch().getLoginByQrcode());

        // Besides the boolean switches, one int report value and the log level string are copied,
        // the latter also set on ConfigParmsInfo by initConfigInfo.
        AppUtils.putIntValueToConfig(bundle, "lilith_sdk_report_trac", parkWayInfoBean.getReport().getReportTrac());
        AppUtils.putStringValueToConfig(bundle, "lilith_sdk_report_log_level", parkWayInfoBean.getSlsLog().getLogLevel());

        // Reads manifest meta-data through the application context held by SDKRuntime, which
        // therefore must already be set; the key is only put when a value exists, so an absent
        // entry leaves any existing Bundle value in place.
        Integer gmsVersion = AppUtils.getMetaValue(SDKRuntime.getInstance().getApplicationContext(), "com.google.android.gms.version", Integer.class, null);
        if (gmsVersion != null) {
            bundle.putInt("com.google.android.gms.version", gmsVersion);
        }

        // Same pattern as the version entry above: copied under its own key only when the
        // meta-data lookup returns non-null.
        String facebookAppId = AppUtils.getMetaValue(SDKRuntime.getInstance().getApplicationContext(), "com.facebook.sdk.ApplicationId", String.class, null);
        if (facebookAppId != null) {
            bundle.putString("com.facebook.sdk.ApplicationId", facebookAppId);
        }
        return bundle;
    }

    /**
     * Weibo, Wechat, VipService, UserAgreement, Kuaishou, GuangDianTong, FeatureSwitch and Qq are
     * dereferenced directly; Oaid and Alipay are the guarded ones, with a missing Oaid clearing
     * the cert to null while a missing Alipay leaves its fields untouched.
     */
    private ConfigParmsInfo initDomesticConfig(ConfigParmsInfo configParmsInfo, ParkWayInfo parkWayInfoBean) {
        configParmsInfo.setWeiboAppKey(parkWayInfoBean.getWeibo().getAppKey());
        configParmsInfo.setWechatAppId(parkWayInfoBean.getWechat().getAppId());
        configParmsInfo.setWeiboRedirectUrl(parkWayInfoBean.getWeibo().getRedirectUrl());
        configParmsInfo.setVipApi(parkWayInfoBean.getVipService().getApi());
        configParmsInfo.setVipWebViewUrl(parkWayInfoBean.getVipService().getWeb());
        configParmsInfo.setTermUrl(parkWayInfoBean.getUserAgreement().getTermUrl());
        configParmsInfo.setPrivacyUrl(parkWayInfoBean.getUserAgreement().getPrivacyUrl());
        configParmsInfo.setUserRuleUrl(parkWayInfoBean.getUserAgreement().getUserRuleUrl());
        configParmsInfo.setChildrenSafetyUrl(parkWayInfoBean.getUserAgreement().getChildsafetyUrl());
        configParmsInfo.setPersonalInfoUrl(parkWayInfoBean.getUserAgreement().getPersonalInfoUrl());
        configParmsInfo.setThirdShareInfoUrl(parkWayInfoBean.getUserAgreement().getThirdShareInfoUrl());
        configParmsInfo.setPrivacyOutlineUrl(parkWayInfoBean.getUserAgreement().getPrivacyOutlineUrl());
        configParmsInfo.setOaidCert(parkWayInfoBean.getOaid()!=null?parkWayInfoBean.getOaid().getCert():null);
        configParmsInfo.setKuaishouAppName(parkWayInfoBean.getKuaishou().getName());
        configParmsInfo.setKuaishouAppId(parkWayInfoBean.getKuaishou().getAppId());
        configParmsInfo.setGdtAppId(parkWayInfoBean.getGuangDianTong().getAppId());
        configParmsInfo.setGdtAppKey(parkWayInfoBean.getGuangDianTong().getAppKey());
        if (null != parkWayInfoBean.getAlipay()) {
            configParmsInfo.setShowAliRecommend(parkWayInfoBean.getAlipay().getShowAliRecommend());
            configParmsInfo.setAliPromotionalText(parkWayInfoBean.getAlipay().getAliPromotionalText());
        }
        configParmsInfo.setForceBindOrRealName(getSwitchBooleanState(parkWayInfoBean.getFeatureSwitch().getIsForceBindOrRealName()));
        // An empty or null consumer key is skipped, so configParmsInfo keeps any earlier QQ app id
        // instead of having it overwritten with empty.
        String qqAppId = parkWayInfoBean.getQq().getConsumerKey();
        if (!TextUtils.isEmpty(qqAppId)) {
            configParmsInfo.setQqAppId(qqAppId);
        }
        return configParmsInfo;
    }

    /**
     * Only the Line block is null-checked; the Google, Facebook, Huawei, TwitterShare,
     * TwitterLogin and Tiktok beans are dereferenced directly and must be present.
     */
    private ConfigParmsInfo initAbroadConfig(ConfigParmsInfo configParmsInfo, ParkWayInfo parkWayInfoBean) {
        configParmsInfo.setGoogleClientId(parkWayInfoBean.getGoogle().getClientId());
        if (null != parkWayInfoBean.getLine()) {
            configParmsInfo.setLineChannelId(parkWayInfoBean.getLine().getChannelId());
        }
        configParmsInfo.setFacebookAppInviteUrl(parkWayInfoBean.getFacebook().getAppInviteUrl());
        configParmsInfo.setHuaweiAbroadAppId(parkWayInfoBean.getHuawei().getAbroadAppId());
        configParmsInfo.setTwitterConsumerKey(parkWayInfoBean.getTwitterShare().getConsumerKey());
        configParmsInfo.setTwitterConsumerSecret(parkWayInfoBean.getTwitterShare().getConsumerSecret());
        configParmsInfo.setTwitterCallbackUrl(parkWayInfoBean.getTwitterLogin().getCallbackUrl());
        configParmsInfo.setTiktokAppkey(parkWayInfoBean.getTiktok().getClientKey());
        configParmsInfo.setTiktokRedirectUri(parkWayInfoBean.getTiktok().getRedirectUri());
        return configParmsInfo;
    }


    /**
     * Copies each provider's report mapping and also stores the whole bean, so callers can use
     * either the split maps or the full object; getSLS is dereferenced directly and must be
     * non-null.
     */
    public void initReportJsonInfo(ConfigParmsInfo configParmsInfo, ReportJsonInfo reportJsonInfoBean) {
        configParmsInfo.setAdjustReportJsonInfoMap(reportJsonInfoBean.getAdjustReportJsonInfoMap());
        configParmsInfo.setAppFlyerReportMap(reportJsonInfoBean.getAppFlyerReportMap());
        configParmsInfo.setFaceBookReportJson(reportJsonInfoBean.getFaceBookReportJson());
        configParmsInfo.setFireBaseReportJsonInfoMap(reportJsonInfoBean.getFireBaseReportJsonInfoMap());
        configParmsInfo.setKuaishouReportMap(reportJsonInfoBean.getKuaishouReportMap());
        configParmsInfo.setTiktokReportJsonInfoMap(reportJsonInfoBean.getTiktokReportMap());
        configParmsInfo.setReportJsonInfo(reportJsonInfoBean);
        configParmsInfo.setSlsLiteCommonParamsEvents(reportJsonInfoBean.getSLS().getCommonParamsLogTypes());
    }
    /**
     * Any non-zero value, including negatives, counts as on: 1 and 2 give true, -1 gives true,
     * only 0 gives false.
     */
    private boolean getSwitchBooleanState(int switchValue) {
        return switchValue == 0 ? false : true;
    }
}

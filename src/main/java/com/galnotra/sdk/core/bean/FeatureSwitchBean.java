/*
 * Holds a set of integer switches that Gson fills from a JSON object, one field per key named in
 * each @SerializedName annotation. Every key maps to an int field, and each field is exposed
 * through a plain getter and setter, except for a few public fields that callers read directly.
 * Nothing here checks or interprets the values: whatever integer arrives is stored as is, and
 * callers decide what 0, 1 or any other number means. Because the class keeps all parsed state,
 * one instance reflects one parsed response plus any later setter calls on that same object.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The class has no declared constructor, so the compiler adds a public no-argument one. Gson uses
 * that constructor, which means the field initializers below run before parsing and act as
 * defaults for keys the JSON omits. It is Serializable without a declared serialVersionUID, so the
 * runtime derives that id from the class shape. Adding, removing or retyping a member changes the
 * id, and instances serialized under the old shape will not deserialize under the new one.
 */
public class FeatureSwitchBean implements Serializable {

    /**
     * The annotation string is the wire contract. Renaming the Java field leaves parsing
     * unchanged, but editing the string changes which JSON key fills the field. A missing key
     * leaves the int at 0. A value such as 2 is stored as 2, not clamped to 0 or 1.
     */
    @SerializedName("login_wechat")
    private int loginWechat;

    @SerializedName("login_weibo")
    private int loginWeibo;

    @SerializedName("login_qq")
    private int loginQq;

    @SerializedName("login_lilith")
    private int loginLilith;

    @SerializedName("login_longtu")
    private int loginLongTu;

    @SerializedName("login_google")
    private int loginGoogle;

    /**
     * The spelling of the field name stands as written here and in its getter and setter, while
     * the JSON key is set only by the annotation. Callers that reference
     * getLoginGooglePalyGamesServices must match that exact spelling.
     */
    @SerializedName("login_google_play_games_services")
    private int loginGooglePalyGamesServices;

    @SerializedName("login_twitter")
    private int loginTwitter;

    @SerializedName("login_facebook")
    private int loginFacebook;

    @SerializedName("login_tiktok")
    private int loginTikTok;

    @SerializedName("login_mobile")
    private int loginMobile;

    @SerializedName("login_quick")
    private int loginQuick;

    /**
     * login_qrcode and login_by_qrcode are separate keys that fill separate fields, so the server
     * can send different values for each. If two fields in this class ever declared the same key,
     * Gson would refuse to build an adapter for it.
     */
    @SerializedName("login_qrcode")
    private int loginQRCode;

    /**
     * The explicit 0 equals the int default, so absent and zero are indistinguishable for this
     * field. The same holds for the other fields initialised to 0.
     */
    @SerializedName("login_by_qrcode")
    private int loginByQrcode = 0;

    @SerializedName("login_steam")
    private int loginSteam;

    @SerializedName("login_auto")
    private int loginAuto;

    @SerializedName("hide_logo")
    private int hideLogo;

    @SerializedName("hide_cancel_account")
    private int hideCancelAccount;

    @SerializedName("show_protocol_en")
    private int showProtocolEn;

    @SerializedName("show_origin")
    private int showOrigin;

    @SerializedName("show_vip")
    private int showVip;

    @SerializedName("show_vip_entrance")
    private int showVipEntrance;

    @SerializedName("show_lilith_element")
    private int showLilithElement;

    @SerializedName("show_login_exit_sec_confirm")
    private int showLoginExitSecConfirm;

    /**
     * Its accessors appear near the end of the class rather than beside the other show_* fields.
     */
    @SerializedName("show_device_manager")
    private int showDeviceManager = 0;

    @SerializedName("report_firebase")
    private int reportFirebase;

    @SerializedName("report_apps_flyer")
    private int reportAppsFlyer;

    @SerializedName("report_facebook")
    private int reportFacebook;

    @SerializedName("report_adjust")
    private int reportAdjust;

    @SerializedName("report_adwords")
    private int reportAdwords;

    @SerializedName("report_gdt")
    private int reportGdt;

    @SerializedName("report_kuaishou")
    private int reportKuaishou;

    @SerializedName("report_toutiao")
    private int reportToutiao;

    @SerializedName("report_baidu")
    private int reportBaidu;

    @SerializedName("sdk_sls")
    private int sdkSls;

    @SerializedName("diagnose_network")
    private int diagnoseNetwork;

    /**
     * The fields prefixed with is keep that prefix in their accessors, for example getIsDebug, so
     * the getter names do not follow the usual boolean is-pattern.
     */
    @SerializedName("is_debug")
    private int isDebug;

    @SerializedName("is_audit")
    private int isAudit;

    @SerializedName("is_vietnam")
    private int isVietnam;

    /**
     * This field is public and has no getter or setter, so code elsewhere reads and writes it
     * directly. Making it private would break those direct accesses.
     */
    @SerializedName("vietnam_phone_verify")
    public int vietnamVerify = 0;

    /**
     * The key is_force_realname fills a field whose Java name differs from it. Search by the key,
     * not the field name, when matching server payloads.
     */
    @SerializedName("is_force_realname")
    public int vietnamForceRealName = 0;

    @SerializedName("is_force_bind_or_realname")
    private int isForceBindOrRealName;

    @SerializedName("is_vest")
    private int isVest;

    /**
     * The key is_stop_report_sls_cp fills reportALiCP, so the value's meaning follows the key
     * while callers use getReportALiCP.
     */
    @SerializedName("is_stop_report_sls_cp")
    private int reportALiCP;

    /**
     * This is the only field with a non-zero initializer, so an omitted key yields 1 rather than
     * 0. Gson also skips JSON null for primitive fields, so {"client_sls_global_acceleration":
     * null} leaves it at 1, while an explicit 0 turns it off.
     */
    @SerializedName("client_sls_global_acceleration")
    private int logstoreAccelerate = 1;

    @SerializedName("show_banana_dog")
    private int showBananaDog;

    @SerializedName("daike_email")
    private int daikeEmail;

    @SerializedName("game_sls_report")
    private int gameSlsReport;

    @SerializedName("show_farlight")
    private int showFarLight;

    /**
     * These p_-keyed fields are mapped like the rest. Their accessors mix getP... and getp...
     * spellings, so callers must use whichever form each pair declares.
     */
    @SerializedName("p_wechat")
    private int pWechat;

    @SerializedName("p_huawei")
    private int pHuawei;

    @SerializedName("p_google")
    private int pGoogle;

    @SerializedName("p_mycard")
    private int pMycard;

    @SerializedName("p_vivo")
    private int pVivo;

    @SerializedName("p_xiaomi")
    private int pXiaoMi;

    @SerializedName("p_douyin")
    private int pDouYin;

    @SerializedName("p_oppo")
    private int pOppo;

    @SerializedName("p_honor")
    private int pHonor;

    @SerializedName("p_ali")
    private int pAli;

    /**
     * The key is p_ru, but the field and its accessors carry the longer name pRuStore.
     */
    @SerializedName("p_ru")
    private int pRuStore;

    @SerializedName("alipay_agreement_sign")
    private int alipayAgreementSign;

    @SerializedName("is_vietnam_pb")
    private int isVietnamPb;

    @SerializedName("report_adjust_india")
    private int reportAdjustIndia;

    @SerializedName("report_play_phone")
    private int reportPlayPhone;

    /**
     * Public with no accessors, like vietnamVerify. It defaults to 0 when the key is missing.
     */
    @SerializedName("charge_event_dap_datasource")
    public int chargeEventDapDataSource = 0;

    /**
     * The long key visitors_scan_code_and_authorize_login fills the short field pupAuth, which is
     * read through getPupAuth.
     */
    @SerializedName("visitors_scan_code_and_authorize_login")
    private int pupAuth;

    @SerializedName("show_protocol_before_register")
    private int showProtocolBeforeRegister;

    @SerializedName("show_term_view_by_server")
    private int showTermViewByServer;

    /**
     * Public with no accessors, defaulting to 0 when the key is absent.
     */
    @SerializedName("use_ad_kit")
    public int useAdKit = 0;

    @SerializedName("show_ori_protocol")
    private int showOriProtocol;

    /**
     * Gson writes the fields reflectively and never calls these setters while parsing. Any check
     * or side effect added to a setter would run only for explicit calls, not for values arriving
     * from JSON.
     */
    public int getLoginWechat() {
        return loginWechat;
    }

    public void setLoginWechat(int loginWechat) {
        this.loginWechat = loginWechat;
    }

    public int getLoginWeibo() {
        return loginWeibo;
    }

    public void setLoginWeibo(int loginWeibo) {
        this.loginWeibo = loginWeibo;
    }

    public int getLoginQq() {
        return loginQq;
    }

    public void setLoginQq(int loginQq) {
        this.loginQq = loginQq;
    }

    public int getLoginLilith() {
        return loginLilith;
    }

    public void setLoginLilith(int loginLilith) {
        this.loginLilith = loginLilith;
    }

    public int getLoginLongTu() {
        return loginLongTu;
    }

    public void setLoginLongTu(int loginLongTu) {
        this.loginLongTu = loginLongTu;
    }

    public int getLoginGoogle() {
        return loginGoogle;
    }

    public void setLoginGoogle(int loginGoogle) {
        this.loginGoogle = loginGoogle;
    }

    /**
     * Returns the value parsed from login_google_play_games_services, or 0 if that key was absent.
     */
    public int getLoginGooglePalyGamesServices() {
        return loginGooglePalyGamesServices;
    }

    public void setLoginGooglePalyGamesServices(int loginGooglePalyGamesServices) {
        this.loginGooglePalyGamesServices = loginGooglePalyGamesServices;
    }

    public int getLoginTwitter() {
        return loginTwitter;
    }

    public void setLoginTwitter(int loginTwitter) {
        this.loginTwitter = loginTwitter;
    }

    public int getLoginFacebook() {
        return loginFacebook;
    }

    public void setLoginFacebook(int loginFacebook) {
        this.loginFacebook = loginFacebook;
    }

    public int getLoginTikTok() {
        return loginTikTok;
    }

    public void setLoginTikTok(int loginTikTok) {
        this.loginTikTok = loginTikTok;
    }

    public int getLoginMobile() {
        return loginMobile;
    }

    public void setLoginMobile(int loginMobile) {
        this.loginMobile = loginMobile;
    }

    public int getLoginQuick() {
        return loginQuick;
    }

    public void setLoginQuick(int loginQuick) {
        this.loginQuick = loginQuick;
    }

    public int getLoginQRCode() {
        return loginQRCode;
    }

    public void setLoginQRCode(int loginQRCode) {
        this.loginQRCode = loginQRCode;
    }

    /**
     * Reads the login_by_qrcode value, not login_qrcode. The latter is returned by getLoginQRCode.
     */
    public int getLoginByQrcode() {
        return loginByQrcode;
    }

    public void setLoginByQrcode(int loginByQrcode) {
        this.loginByQrcode = loginByQrcode;
    }

    public int getLoginSteam() {
        return loginSteam;
    }

    public void setLoginSteam(int loginSteam) {
        this.loginSteam = loginSteam;
    }

    public int getLoginAuto() {
        return loginAuto;
    }

    public void setLoginAuto(int loginAuto) {
        this.loginAuto = loginAuto;
    }

    public int getHideLogo() {
        return hideLogo;
    }

    public void setHideLogo(int hideLogo) {
        this.hideLogo = hideLogo;
    }

    public int getHideCancelAccount() {
        return hideCancelAccount;
    }

    public void setHideCancelAccount(int hideCancelAccount) {
        this.hideCancelAccount = hideCancelAccount;
    }

    public int getShowProtocolEn() {
        return showProtocolEn;
    }

    public void setShowProtocolEn(int showProtocolEn) {
        this.showProtocolEn = showProtocolEn;
    }

    public int getShowOrigin() {
        return showOrigin;
    }

    public void setShowOrigin(int showOrigin) {
        this.showOrigin = showOrigin;
    }

    public int getShowVip() {
        return showVip;
    }

    public void setShowVip(int showVip) {
        this.showVip = showVip;
    }

    public int getShowVipEntrance() {
        return showVipEntrance;
    }

    public void setShowVipEntrance(int showVipEntrance) {
        this.showVipEntrance = showVipEntrance;
    }

    public int getShowLilithElement() {
        return showLilithElement;
    }

    public void setShowLilithElement(int showLilithElement) {
        this.showLilithElement = showLilithElement;
    }

    public int getShowLoginExitSecConfirm() {
        return showLoginExitSecConfirm;
    }

    public void setShowLoginExitSecConfirm(int showLoginExitSecConfirm) {
        this.showLoginExitSecConfirm = showLoginExitSecConfirm;
    }

    public int getReportFirebase() {
        return reportFirebase;
    }

    public void setReportFirebase(int reportFirebase) {
        this.reportFirebase = reportFirebase;
    }

    public int getReportAppsFlyer() {
        return reportAppsFlyer;
    }

    public void setReportAppsFlyer(int reportAppsFlyer) {
        this.reportAppsFlyer = reportAppsFlyer;
    }

    public int getReportFacebook() {
        return reportFacebook;
    }

    public void setReportFacebook(int reportFacebook) {
        this.reportFacebook = reportFacebook;
    }

    public int getReportAdjust() {
        return reportAdjust;
    }

    public void setReportAdjust(int reportAdjust) {
        this.reportAdjust = reportAdjust;
    }

    public int getReportAdwords() {
        return reportAdwords;
    }

    public void setReportAdwords(int reportAdwords) {
        this.reportAdwords = reportAdwords;
    }

    public int getReportGdt() {
        return reportGdt;
    }

    public void setReportGdt(int reportGdt) {
        this.reportGdt = reportGdt;
    }

    public int getReportKuaishou() {
        return reportKuaishou;
    }

    public void setReportKuaishou(int reportKuaishou) {
        this.reportKuaishou = reportKuaishou;
    }

    public int getReportToutiao() {
        return reportToutiao;
    }

    public void setReportToutiao(int reportToutiao) {
        this.reportToutiao = reportToutiao;
    }

    public int getReportBaidu() {
        return reportBaidu;
    }

    public void setReportBaidu(int reportBaidu) {
        this.reportBaidu = reportBaidu;
    }

    public int getSdkSls() {
        return sdkSls;
    }

    public void setSdkSls(int sdkSls) {
        this.sdkSls = sdkSls;
    }

    public int getDiagnoseNetwork() {
        return diagnoseNetwork;
    }

    public void setDiagnoseNetwork(int diagnoseNetwork) {
        this.diagnoseNetwork = diagnoseNetwork;
    }

    /**
     * Returns the raw is_debug integer. Any non-zero value, not only 1, is passed through
     * unchanged to the caller.
     */
    public int getIsDebug() {
        return isDebug;
    }

    public void setIsDebug(int isDebug) {
        this.isDebug = isDebug;
    }

    public int getIsAudit() {
        return isAudit;
    }

    public void setIsAudit(int isAudit) {
        this.isAudit = isAudit;
    }

    public int getIsVietnam() {
        return isVietnam;
    }

    public void setIsVietnam(int isVietnam) {
        this.isVietnam = isVietnam;
    }

    public int getIsForceBindOrRealName() {
        return isForceBindOrRealName;
    }

    public void setIsForceBindOrRealName(int isForceBindOrRealName) {
        this.isForceBindOrRealName = isForceBindOrRealName;
    }

    public int getIsVest() {
        return isVest;
    }

    public void setIsVest(int isVest) {
        this.isVest = isVest;
    }

    /**
     * Returns the value parsed from is_stop_report_sls_cp despite the accessor name.
     */
    public int getReportALiCP() {
        return reportALiCP;
    }

    public void setReportALiCP(int reportALiCP) {
        this.reportALiCP = reportALiCP;
    }

    /**
     * Returns 1 for a freshly constructed or partially parsed instance, unless the key carried
     * another integer or setLogstoreAccelerate was called.
     */
    public int getLogstoreAccelerate() {
        return logstoreAccelerate;
    }

    /**
     * Overwrites only this instance's value. Other parsed instances keep their own flags.
     */
    public void setLogstoreAccelerate(int logstoreAccelerate) {
        this.logstoreAccelerate = logstoreAccelerate;
    }

    public int getShowBananaDog() {
        return showBananaDog;
    }

    public void setShowBananaDog(int showBananaDog) {
        this.showBananaDog = showBananaDog;
    }

    public int getDaikeEmail() {
        return daikeEmail;
    }

    public void setDaikeEmail(int daikeEmail) {
        this.daikeEmail = daikeEmail;
    }

    public int getGameSlsReport() {
        return gameSlsReport;
    }

    public void setGameSlsReport(int gameSlsReport) {
        this.gameSlsReport = gameSlsReport;
    }

    public int getShowFarLight() {
        return showFarLight;
    }

    public void setShowFarLight(int showFarLight) {
        this.showFarLight = showFarLight;
    }

    /**
     * This pair uses a capital P after get/set, while the pXiaoMi, pVivo, pOppo, pHonor, pDouYin
     * and pRuStore pairs below use a lowercase p. Bean-introspection tools derive property names
     * from these spellings, so the two groups would expose differently cased property names.
     */
    public int getPWechat() {
        return pWechat;
    }

    public void setPWechat(int pWechat) {
        this.pWechat = pWechat;
    }

    public int getPHuawei() {
        return pHuawei;
    }

    public void setPHuawei(int pHuawei) {
        this.pHuawei = pHuawei;
    }

    public int getPAli() {
        return pAli;
    }

    public void setPAli(int pAli) {
        this.pAli = pAli;
    }

    public int getPGoogle() {
        return pGoogle;
    }

    public void setPGoogle(int pGoogle) {
        this.pGoogle = pGoogle;
    }

    /**
     * Lowercase p after get. Calls to getPXiaoMi would not compile.
     */
    public int getpXiaoMi() {
        return pXiaoMi;
    }

    public void setpXiaoMi(int pXiaoMi) {
        this.pXiaoMi = pXiaoMi;
    }

    public int getpVivo() {
        return pVivo;
    }

    public void setpVivo(int pVivo) {
        this.pVivo = pVivo;
    }

    public int getpOppo() {
        return pOppo;
    }

    public void setpOppo(int pOppo) {
        this.pOppo = pOppo;
    }

    public int getpHonor() {
        return pHonor;
    }

    public void setpHonor(int pHonor) {
        this.pHonor = pHonor;
    }

    public int getpDouYin() {
        return pDouYin;
    }

    public void setpDouYin(int pDouYin) {
        this.pDouYin = pDouYin;
    }

    public int getPMycard() {
        return pMycard;
    }

    public void setPMycard(int pMycard) {
        this.pMycard = pMycard;
    }

    public int getAlipayAgreementSign() {
        return alipayAgreementSign;
    }

    public void setAlipayAgreementSign(int alipayAgreementSign) {
        this.alipayAgreementSign = alipayAgreementSign;
    }

    /**
     * Returns the is_vietnam_pb value, which is separate from is_vietnam and has its own accessor
     * pair.
     */
    public int getIsVietnamPb() {
        return isVietnamPb;
    }

    public void setIsVietnamPb(int isVietnamPb) {
        this.isVietnamPb = isVietnamPb;
    }

    public int getReportAdjustIndia() {
        return reportAdjustIndia;
    }

    public void setReportAdjustIndia(int reportAdjustIndia) {
        this.reportAdjustIndia = reportAdjustIndia;
    }

    public int getReportPlayPhone() {
        return reportPlayPhone;
    }

    public void setReportPlayPhone(int reportPlayPhone) {
        this.reportPlayPhone = reportPlayPhone;
    }

    /**
     * Returns the visitors_scan_code_and_authorize_login value. It is 0 when the server omits that
     * key.
     */
    public int getPupAuth() {
        return pupAuth;
    }

    public void setPupAuth(int pupAuth) {
        this.pupAuth = pupAuth;
    }

    /**
     * Returns the p_ru value through the lowercase-p accessor form.
     */
    public int getpRuStore() {
        return pRuStore;
    }

    public void setpRuStore(int pRuStore) {
        this.pRuStore = pRuStore;
    }

    public int getShowProtocolBeforeRegister() {
        return showProtocolBeforeRegister;
    }

    public void setShowProtocolBeforeRegister(int showProtocolBeforeRegister) {
        this.showProtocolBeforeRegister = showProtocolBeforeRegister;
    }

    public int getShowTermViewByServer() {
        return showTermViewByServer;
    }

    public void setShowTermViewByServer(int showTermViewByServer) {
        this.showTermViewByServer = showTermViewByServer;
    }

    /**
     * Returns show_device_manager, which starts at an explicit 0 and changes only through parsing
     * or this setter.
     */
    public int getShowDeviceManager() {
        return showDeviceManager;
    }

    public void setShowDeviceManager(int showDeviceManager) {
        this.showDeviceManager = showDeviceManager;
    }

    public int getShowOriProtocol() {
        return showOriProtocol;
    }

    /**
     * Like every setter here, it stores any int without validation and affects only this object.
     * Changes made after parsing are not reflected back into the JSON they came from unless the
     * instance is serialized again.
     */
    public void setShowOriProtocol(int showOriProtocol) {
        this.showOriProtocol = showOriProtocol;
    }
}

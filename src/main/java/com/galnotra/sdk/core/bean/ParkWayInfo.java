/*
 * Holds the SDK base data returned by the API gateway as one Gson-mapped object, where each field
 * takes the JSON object or map under the key named in its @SerializedName annotation. Fields from
 * app_info through alipay start as empty bean instances, so their getters return a usable object
 * even when the gateway omits that key. Fields from login_order_list onward have no initializer
 * and stay null until the response or a setter supplies them. Getters and setters only read and
 * write the fields, with no checks or copies.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Api网关返回的SDK基础数据
 */
public class ParkWayInfo implements Serializable {
    /**
     * Java serialization compares this fixed ID on read, so changing it makes previously written
     * instances fail with InvalidClassException; writing also throws NotSerializableException if
     * any non-null field holds an object whose class is not Serializable.
     */
    private static final long serialVersionUID = 5928509729549937414L;
    /**
     * The annotation value, not the Java field name, is the JSON key matched against the response.
     * Renaming the field is harmless, but editing the string stops that section from being filled.
     * When Gson builds this object through the implicit no-argument constructor, a missing key
     * leaves the initializer's empty bean in place.
     */
    @SerializedName("app_info")
    private AppInfoBean appInfo = new AppInfoBean();
    @SerializedName("feature_switch")
    private FeatureSwitchBean featureSwitch = new FeatureSwitchBean();
    @SerializedName("meta_info")
    private MetaInfoBean metaInfo = new MetaInfoBean();
    @SerializedName("adjust")
    private AdjustBean adjust = new AdjustBean();
    @SerializedName("appsflyer")
    private AppsflyerBean appsflyer = new AppsflyerBean();
    @SerializedName("base_url")
    private BaseUrlBean baseUrl = new BaseUrlBean();
    @SerializedName("captcha")
    private CaptchaBean captcha = new CaptchaBean();
    @SerializedName("daike")
    private DaikeBean daike = new DaikeBean();
    @SerializedName("facebook")
    private FacebookBean facebook = new FacebookBean();
    @SerializedName("google")
    private GoogleBean google = new GoogleBean();
    @SerializedName("google_adword")
    private GoogleAdwordBean googleAdword = new GoogleAdwordBean();
    @SerializedName("guang_dian_tong")
    private GuangDianTongBean guangDianTong = new GuangDianTongBean();
    @SerializedName("huawei")
    private HuaweiBean huawei = new HuaweiBean();
    @SerializedName("pack_info")
    private PackInfoBean packInfo = new PackInfoBean();
    @SerializedName("qq")
    private QqBean qq = new QqBean();
    @SerializedName("line")
    private LineBean line = new LineBean();
    @SerializedName("report")
    private ReportBean report = new ReportBean();
    @SerializedName("applovin")
    private ApplovinBean applovin = new ApplovinBean();
    @SerializedName("toutiao")
    private ToutiaoBean toutiao = new ToutiaoBean();
    /**
     * The wire key "twitter" fills the field named twitterLogin, while "twitter_share" fills
     * twitterShare. Keep the two strings distinct so the login and share sections do not collide.
     */
    @SerializedName("twitter")
    private TwitterLoginBean twitterLogin = new TwitterLoginBean();
    @SerializedName("twitter_share")
    private TwitterShareBean twitterShare = new TwitterShareBean();
    @SerializedName("user_agreement")
    private UserAgreementBean userAgreement = new UserAgreementBean();
    @SerializedName("vip_service")
    private VipServiceBean vipService = new VipServiceBean();
    @SerializedName("wechat")
    private WechatBean wechat = new WechatBean();
    @SerializedName("weibo")
    private WeiboBean weibo = new WeiboBean();
    @SerializedName("kuaishou")
    private KuaiShouBean kuaishou = new KuaiShouBean();
    @SerializedName("face_id")
    private FaceIdBean faceId = new FaceIdBean();
    @SerializedName("tiktok")
    private TikTokBean tiktok = new TikTokBean();
    /**
     * The key here is "sls_log". The separate ReportJsonInfo class reads its own "sls" section
     * into a different bean type, so the two are not interchangeable.
     */
    @SerializedName("sls_log")
    private SlsLogBean slsLog = new SlsLogBean();
    @SerializedName("alipay")
    private AliPayBean alipay = new AliPayBean();

    // 按语言配置的登录方式顺序
    // {"language":[14,6]}
    @SerializedName("login_order_list")
    private Map<String, List<Integer>> loginOrderByLang;
    /**
     * From here down no field has an initializer, so a response without the key leaves the field
     * null, and callers must null-check getters such as getPayConfig or getOaid.
     */
    @SerializedName("account_setting")
    private AccountSettingBean accountSettingBean;
    @SerializedName("forum")
    private ForumBean forumBean;
    @SerializedName("douyin")
    private DouYinBean douYinBean;
    @SerializedName("taptap")
    private TapBean tapBean;
    @SerializedName("mianyan_config")
    private MianyanConfigBean mianyanConfig;
    @SerializedName("aliyun_pnvs")
    private AliYunBean aliYunBean;
    @SerializedName("tiktok_ads")
    private TiktokAdsBean tiktokAdsBean;
    @SerializedName("oaid")
    private OaidBean oaid;
    @SerializedName("honor")
    private HonorBean honorBean;
    @SerializedName("payment_config")
    private PayConfig payConfig;
    @SerializedName("chuanglan")
    private ChuanglanBean chuanglan;
    /**
     * Keyed by whatever string keys the response sends under achievement_config. The field is null
     * when the key is absent, and a lookup of an unknown key on the map returns null.
     */
    @SerializedName("achievement_config")
    private Map<String, AchievementItem> achievementConfig;

    /**
     * Builds its text by string concatenation, which calls each nested bean's own toString. Null
     * fields print as "null". Applovin, alipay and every field declared after login_order_list are
     * not included, so they never appear in this output.
     */
    @Override
    public String toString() {
        return "ParkWayInfo{" +
                "appInfo=" + appInfo +
                ", featureSwitch=" + featureSwitch +
                ", metaInfo=" + metaInfo +
                ", adjust=" + adjust +
                ", appsflyer=" + appsflyer +
                ", baseUrl=" + baseUrl +
                ", captcha=" + captcha +
                ", daike=" + daike +
                ", facebook=" + facebook +
                ", google=" + google +
                ", googleAdword=" + googleAdword +
                ", guangDianTong=" + guangDianTong +
                ", huawei=" + huawei +
                ", packInfo=" + packInfo +
                ", qq=" + qq +
                ", report=" + report +
                ", toutiao=" + toutiao +
                ", twitterLogin=" + twitterLogin +
                ", twitterShare=" + twitterShare +
                ", userAgreement=" + userAgreement +
                ", vipService=" + vipService +
                ", wechat=" + wechat +
                ", weibo=" + weibo +
                ", line=" + line +
                ", kuaishou=" + kuaishou +
                ", faceId=" + faceId +
                ", tiktok=" + tiktok +
                ", slsLog=" + slsLog +
                ", loginOrderByLang=" + loginOrderByLang +
                '}';
    }

    /**
     * Getters are ordered alphabetically and return the stored reference itself. Changes made to a
     * returned bean or map are therefore visible through this instance and in any later
     * serialization of it.
     */
    public AccountSettingBean getAccountSettingBean() {
        return accountSettingBean;
    }

    /**
     * Returns null when the response had no achievement_config key, because this field has no
     * default.
     */
    public Map<String, AchievementItem> getAchievementConfig() {
        return achievementConfig;
    }

    public AdjustBean getAdjust() {
        return adjust;
    }

    public AliYunBean getAliYunBean() {
        return aliYunBean;
    }

    public AliPayBean getAlipay() {
        return alipay;
    }

    public AppInfoBean getAppInfo() {
        return appInfo;
    }

    public ApplovinBean getApplovin() {
        return applovin;
    }

    public AppsflyerBean getAppsflyer() {
        return appsflyer;
    }

    /**
     * Non-null by default; it becomes null only if setBaseUrl is given null.
     */
    public BaseUrlBean getBaseUrl() {
        return baseUrl;
    }

    public CaptchaBean getCaptcha() {
        return captcha;
    }

    public ChuanglanBean getChuanglan() {
        return chuanglan;
    }

    public DaikeBean getDaike() {
        return daike;
    }

    public DouYinBean getDouYinBean() {
        return douYinBean;
    }

    public FaceIdBean getFaceId() {
        return faceId;
    }

    public FacebookBean getFacebook() {
        return facebook;
    }

    public FeatureSwitchBean getFeatureSwitch() {
        return featureSwitch;
    }

    public ForumBean getForumBean() {
        return forumBean;
    }

    public GoogleBean getGoogle() {
        return google;
    }

    public GoogleAdwordBean getGoogleAdword() {
        return googleAdword;
    }

    public GuangDianTongBean getGuangDianTong() {
        return guangDianTong;
    }

    public HonorBean getHonorBean() {
        return honorBean;
    }

    public HuaweiBean getHuawei() {
        return huawei;
    }

    public KuaiShouBean getKuaishou() {
        return kuaishou;
    }

    public LineBean getLine() {
        return line;
    }

    /**
     * Returns null when the response lacked login_order_list. When the map is present, a language
     * with no entry still yields null from get, so callers need their own fallback order.
     */
    public Map<String, List<Integer>> getLoginOrderByLang() {
        return loginOrderByLang;
    }

    public MetaInfoBean getMetaInfo() {
        return metaInfo;
    }

    public MianyanConfigBean getMianyanConfig() {
        return mianyanConfig;
    }

    public OaidBean getOaid() {
        return oaid;
    }

    public PackInfoBean getPackInfo() {
        return packInfo;
    }

    /**
     * May be null, since payment_config has no default instance.
     */
    public PayConfig getPayConfig() {
        return payConfig;
    }

    public QqBean getQq() {
        return qq;
    }

    public ReportBean getReport() {
        return report;
    }

    public SlsLogBean getSlsLog() {
        return slsLog;
    }

    public TapBean getTapBean() {
        return tapBean;
    }

    public TikTokBean getTiktok() {
        return tiktok;
    }

    public TiktokAdsBean getTiktokAdsBean() {
        return tiktokAdsBean;
    }

    public ToutiaoBean getToutiao() {
        return toutiao;
    }

    public TwitterLoginBean getTwitterLogin() {
        return twitterLogin;
    }

    public TwitterShareBean getTwitterShare() {
        return twitterShare;
    }

    public UserAgreementBean getUserAgreement() {
        return userAgreement;
    }

    public VipServiceBean getVipService() {
        return vipService;
    }

    public WechatBean getWechat() {
        return wechat;
    }

    public WeiboBean getWeibo() {
        return weibo;
    }

    /**
     * Setters store the argument as given, with no null check. Passing null to a field that had an
     * initializer removes the non-null guarantee its getter otherwise has.
     */
    public void setAccountSettingBean(AccountSettingBean accountSettingBean) {
        this.accountSettingBean = accountSettingBean;
    }

    public void setAchievementConfig(Map<String, AchievementItem> achievementConfig) {
        this.achievementConfig = achievementConfig;
    }

    public void setAdjust(AdjustBean adjust) {
        this.adjust = adjust;
    }

    public void setAliYunBean(AliYunBean aliYunBean) {
        this.aliYunBean = aliYunBean;
    }

    public void setAlipay(AliPayBean alipay) {
        this.alipay = alipay;
    }

    public void setAppInfo(AppInfoBean appInfo) {
        this.appInfo = appInfo;
    }

    public void setApplovin(ApplovinBean applovin) {
        this.applovin = applovin;
    }

    public void setAppsflyer(AppsflyerBean appsflyer) {
        this.appsflyer = appsflyer;
    }

    public void setBaseUrl(BaseUrlBean baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setCaptcha(CaptchaBean captcha) {
        this.captcha = captcha;
    }

    public void setChuanglan(ChuanglanBean chuanglan) {
        this.chuanglan = chuanglan;
    }

    public void setDaike(DaikeBean daike) {
        this.daike = daike;
    }

    public void setDouYinBean(DouYinBean douYinBean) {
        this.douYinBean = douYinBean;
    }

    public void setFaceId(FaceIdBean faceId) {
        this.faceId = faceId;
    }

    public void setFacebook(FacebookBean facebook) {
        this.facebook = facebook;
    }

    public void setFeatureSwitch(FeatureSwitchBean featureSwitch) {
        this.featureSwitch = featureSwitch;
    }

    public void setForumBean(ForumBean forumBean) {
        this.forumBean = forumBean;
    }

    public void setGoogle(GoogleBean google) {
        this.google = google;
    }

    public void setGoogleAdword(GoogleAdwordBean googleAdword) {
        this.googleAdword = googleAdword;
    }

    public void setGuangDianTong(GuangDianTongBean guangDianTong) {
        this.guangDianTong = guangDianTong;
    }

    public void setHonorBean(HonorBean honorBean) {
        this.honorBean = honorBean;
    }

    public void setHuawei(HuaweiBean huawei) {
        this.huawei = huawei;
    }

    public void setKuaishou(KuaiShouBean kuaishou) {
        this.kuaishou = kuaishou;
    }

    public void setLine(LineBean line) {
        this.line = line;
    }

    /**
     * Keeps the caller's map reference rather than a copy, so later edits to that map change this
     * object's login order too.
     */
    public void setLoginOrderByLang(Map<String, List<Integer>> loginOrderByLang) {
        this.loginOrderByLang = loginOrderByLang;
    }

    public void setMetaInfo(MetaInfoBean metaInfo) {
        this.metaInfo = metaInfo;
    }

    public void setMianyanConfig(MianyanConfigBean mianyanConfig) {
        this.mianyanConfig = mianyanConfig;
    }

    public void setOaid(OaidBean oaid) {
        this.oaid = oaid;
    }

    public void setPackInfo(PackInfoBean packInfo) {
        this.packInfo = packInfo;
    }

    public void setPayConfig(PayConfig payConfig) {
        this.payConfig = payConfig;
    }

    public void setQq(QqBean qq) {
        this.qq = qq;
    }

    public void setReport(ReportBean report) {
        this.report = report;
    }

    public void setSlsLog(SlsLogBean slsLog) {
        this.slsLog = slsLog;
    }

    public void setTapBean(TapBean tapBean) {
        this.tapBean = tapBean;
    }

    public void setTiktok(TikTokBean tiktok) {
        this.tiktok = tiktok;
    }

    public void setTiktokAdsBean(TiktokAdsBean tiktokAdsBean) {
        this.tiktokAdsBean = tiktokAdsBean;
    }

    public void setToutiao(ToutiaoBean toutiao) {
        this.toutiao = toutiao;
    }

    public void setTwitterLogin(TwitterLoginBean twitterLogin) {
        this.twitterLogin = twitterLogin;
    }

    public void setTwitterShare(TwitterShareBean twitterShare) {
        this.twitterShare = twitterShare;
    }

    public void setUserAgreement(UserAgreementBean userAgreement) {
        this.userAgreement = userAgreement;
    }

    public void setVipService(VipServiceBean vipService) {
        this.vipService = vipService;
    }

    public void setWechat(WechatBean wechat) {
        this.wechat = wechat;
    }

    public void setWeibo(WeiboBean weibo) {
        this.weibo = weibo;
    }
}

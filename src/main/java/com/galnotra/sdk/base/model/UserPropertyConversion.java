/*
 * Plain data model that Gson fills from a JSON user record: each field's @SerializedName gives its
 * JSON key, and the nested static classes mirror the nested JSON objects for identity, charge
 * limit, bound accounts, IP region and the experiment extension. Nothing here parses or checks
 * values; getters and setters only read and write the fields. Boxed fields such as restPoints,
 * svrTime and Identity.canPlay can be null when their key is missing, while primitive fields fall
 * back to 0 or false, so callers cannot tell a missing key from a zero or false value for those.
 */
package com.galnotra.sdk.base.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * Gson reads and writes the fields directly by reflection, so logic placed in these setters does
 * not run while a payload is parsed.
 */
public class UserPropertyConversion {

    @SerializedName("app_token")
    private String appToken;

    @SerializedName("access_token")
    private String accessToken;

    /**
     * A long field, so a missing uid key leaves it at 0.
     */
    @SerializedName("uid")
    private long uid;

    @SerializedName("app_uid")
    private long appUid;

    /**
     * Public as well as having a getter and setter; Gson maps it through the annotation like the
     * private fields.
     */
    @SerializedName("plat_openid")
    public String platOpenId;

    @SerializedName("open_id")
    private String openId;

    /**
     * Boxed so that a missing rest_points key stays null instead of 0.
     */
    @SerializedName("rest_points")
    private Integer restPoints;

    /**
     * A missing is_reg key reads as false, the same as an explicit false.
     */
    @SerializedName("is_reg")
    private boolean isReg;

    @SerializedName("qq_nickname")
    private String qqNickname;

    @SerializedName("wb_nickname")
    private String wbNickname;

    @SerializedName("wx_nickname")
    private String wxNickname;

    @SerializedName("gm_openid")
    private String gmOpenid;

    /**
     * The JSON key comes from the annotation, so renaming this field leaves the mapping to
     * pgs_nickname unchanged.
     */
    @SerializedName("pgs_nickname")
    private String PgsNickName;

    @SerializedName("identity")
    private Identity identity;

    @SerializedName("ip")
    private String ip;

    @SerializedName("region")
    private String region;

    /**
     * Public with no getter, so callers read countryName and cityName through this field directly.
     */
    @SerializedName("ip_region")
    public IpRegion ipRegion;

    /**
     * Null when the bindings key is absent, not an empty list.
     */
    @SerializedName("bindings")
    private List<Integer> bindings;

    @SerializedName("silence_heartbeat")
    private boolean silenceHeartbeat;

    @SerializedName("charge_limit")
    private ChargeLimit chargeLimit;

    @SerializedName("need_bind_account")
    private boolean isNeedBindAccount;

    /**
     * Null when lilith_bindings is absent; each element is a LilithBindings object.
     */
    @SerializedName("lilith_bindings")
    private List<LilithBindings> lilithBindings;

    @SerializedName("sdk_region")
    private String sdkRegion;

    /**
     * Boxed, so it is null when svr_time is missing.
     */
    @SerializedName("svr_time")
    private Integer svrTime;

    @SerializedName("extension")
    private Extension extension;


    public String getAccessToken() {
        return accessToken;
    }

    public String getAppToken() {
        return appToken;
    }

    public long getAppUid() {
        return appUid;
    }

    public List<Integer> getBindings() {
        return bindings;
    }

    public ChargeLimit getChargeLimit() {
        return chargeLimit;
    }

    public Extension getExtension() {
        return extension;
    }

    public String getGmOpenid() {
        return gmOpenid;
    }

    public Identity getIdentity() {
        return identity;
    }

    public String getIp() {
        return ip;
    }

    public boolean getIsReg() {
        return isReg;
    }

    public List<LilithBindings> getLilithBindings() {
        return lilithBindings;
    }

    public boolean getNeedBindAccount() {
        return isNeedBindAccount;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPgsNickName() {
        return PgsNickName;
    }

    public String getPlatOpenId() {
        return platOpenId;
    }

    public String getQqNickname() {
        return qqNickname;
    }

    public String getRegion() {
        return region;
    }

    /**
     * May return null; assigning the result straight to an int throws a NullPointerException when
     * rest_points was absent.
     */
    public Integer getRestPoints() {
        return restPoints;
    }

    public String getSdkRegion() {
        return sdkRegion;
    }

    /**
     * May return null for the same reason as getRestPoints, so unbox it only after a null check.
     */
    public Integer getSvrTime() {
        return svrTime;
    }

    public long getUid() {
        return uid;
    }

    public String getWbNickname() {
        return wbNickname;
    }

    public String getWxNickname() {
        return wxNickname;
    }

    public boolean isSilenceHeartbeat() {
        return silenceHeartbeat;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public void setAppUid(long appUid) {
        this.appUid = appUid;
    }

    public void setBindings(List<Integer> bindings) {
        this.bindings = bindings;
    }

    public void setChargeLimit(ChargeLimit chargeLimit) {
        this.chargeLimit = chargeLimit;
    }

    public void setExtension(Extension extension) {
        this.extension = extension;
    }

    public void setGmOpenid(String gmOpenid) {
        this.gmOpenid = gmOpenid;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setIsReg(boolean isReg) {
        this.isReg = isReg;
    }

    public void setLilithBindings(List<LilithBindings> lilithBindings) {
        this.lilithBindings = lilithBindings;
    }

    public void setNeedBindAccount(boolean needBindAccount) {
        isNeedBindAccount = needBindAccount;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setPgsNickName(String pgsNickName) {
        PgsNickName = pgsNickName;
    }

    public void setPlatOpenId(String platOpenId) {
        this.platOpenId = platOpenId;
    }

    public void setQqNickname(String qqNickname) {
        this.qqNickname = qqNickname;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRestPoints(Integer restPoints) {
        this.restPoints = restPoints;
    }

    public void setSdkRegion(String sdkRegion) {
        this.sdkRegion = sdkRegion;
    }

    public void setSilenceHeartbeat(boolean silenceHeartbeat) {
        this.silenceHeartbeat = silenceHeartbeat;
    }

    public void setSvrTime(Integer svrTime) {
        this.svrTime = svrTime;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setWbNickname(String wbNickname) {
        this.wbNickname = wbNickname;
    }

    public void setWxNickname(String wxNickname) {
        this.wxNickname = wxNickname;
    }

    /**
     * Both values stay ints as parsed, and a missing key leaves each at 0.
     */
    public static class ChargeLimit {
        @SerializedName("is_safe")
        private int isSafe;
        @SerializedName("limit_devices")
        private int limitDevices;

        public int getIsSafe() {
            return isSafe;
        }

        public int getLimitDevices() {
            return limitDevices;
        }

        public void setIsSafe(int isSafe) {
            this.isSafe = isSafe;
        }

        public void setLimitDevices(int limitDevices) {
            this.limitDevices = limitDevices;
        }
    }

    /**
     * Nested identity object; the primitive flags read false when their keys are missing, while
     * canPlay stays null.
     */
    public static class Identity {

        @SerializedName("is_adult")
        private boolean isAdult;

        @SerializedName("is_rn")
        private boolean isRn;

        @SerializedName("is_auto_rn")
        private boolean isAutoRn;

        @SerializedName("age_level")
        private int ageLevel;

        @SerializedName("phone_has_verified")
        private boolean phoneVerify;

        /**
         * Boxed Boolean so a missing can_play key can be told apart from an explicit false; Gson
         * fills it even though there is no setter.
         */
        @SerializedName("can_play")
        private Boolean canPlay;

        public int getAgeLevel() {
            return ageLevel;
        }

        public boolean getAutoRn() {
            return isAutoRn;
        }

        /**
         * Returns null when can_play was absent, so unboxing it directly can throw a
         * NullPointerException.
         */
        public Boolean getCanPlay() {
            return canPlay;
        }

        public boolean getIsAdult() {
            return isAdult;
        }

        public boolean getIsRn() {
            return isRn;
        }

        public boolean isPhoneVerify() {
            return phoneVerify;
        }

        public void setAgeLevel(int ageLevel) {
            this.ageLevel = ageLevel;
        }

        public void setAutoRn(boolean autoRn) {
            isAutoRn = autoRn;
        }

        public void setIsAdult(boolean adult) {
            isAdult = adult;
        }

        public void setIsRn(boolean rn) {
            isRn = rn;
        }

        public void setPhoneVerify(boolean phoneVerify) {
            this.phoneVerify = phoneVerify;
        }
    }

    /**
     * One entry of the lilith_bindings array; its access_token key is read within this nested
     * object, separate from the top-level accessToken.
     */
    public static class LilithBindings {

        /**
         * Boxed, so it is null when type is missing, while lilithId falls back to 0.
         */
        @SerializedName("type")
        private Integer type;

        @SerializedName("lilith_id")
        private long lilithId;

        @SerializedName("access_token")
        private String accessToken;

        @SerializedName("has_pass")
        private boolean hasPass;

        @SerializedName("id")
        private String id;

        public String getAccessToken() {
            return accessToken;
        }

        public String getId() {
            return id;
        }

        public long getLilithId() {
            return lilithId;
        }

        public Integer getType() {
            return type;
        }

        public boolean isHasPass() {
            return hasPass;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setHasPass(boolean hasPass) {
            this.hasPass = hasPass;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLilithId(long lilithId) {
            this.lilithId = lilithId;
        }

        public void setType(Integer type) {
            this.type = type;
        }
    }

    /**
     * Public fields with no accessors; both are null when their keys are absent.
     */
    public static class IpRegion {

        @SerializedName("country_name")
        public String countryName;

        @SerializedName("city_name")
        public String cityName;
    }

    /**
     * Holds only the abtest object; a null abtest means the key was absent.
     */
    public static class Extension {
        @SerializedName("abtest")
        private Abtest abtest;

        public Abtest getAbtest() {
            return abtest;
        }

        public void setAbtest(Abtest abtest) {
            this.abtest = abtest;
        }
    }

    /**
     * Groups the experiments list with a decision_id string; either one can be null when its key
     * is missing.
     */
    public static class Abtest {
        @SerializedName("experiments")
        private List<Experiment> experiments;
        @SerializedName("decision_id")
        private String decisionId;

        public String getDecisionId() {
            return decisionId;
        }

        public List<Experiment> getExperiments() {
            return experiments;
        }

        public void setDecisionId(String decisionId) {
            this.decisionId = decisionId;
        }

        public void setExperiments(List<Experiment> experiments) {
            this.experiments = experiments;
        }
    }

    /**
     * One experiment entry; params keeps untyped JSON values, so callers must check and cast each
     * value they read.
     */
    public static class Experiment {
        @SerializedName("experiment_id")
        private String experimentId;
        @SerializedName("variant_id")
        private String variantId;
        @SerializedName("params")
        private Map<String, Object> params;

        public String getExperimentId() {
            return experimentId;
        }

        public Map<String, Object> getParams() {
            return params;
        }

        public String getVariantId() {
            return variantId;
        }

        public void setExperimentId(String experimentId) {
            this.experimentId = experimentId;
        }

        /**
         * Replaces the whole params map reference; the map is not copied.
         */
        public void setParams(Map<String, Object> params) {
            this.params = params;
        }

        public void setVariantId(String variantId) {
            this.variantId = variantId;
        }
    }
}

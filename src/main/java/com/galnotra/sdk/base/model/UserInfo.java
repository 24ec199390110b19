/*
 * Mutable, serializable per-user record holding account identifiers, region and identity flags,
 * plus three collections: the set of bound login types, an info map per bound type, and free-form
 * extra strings. The bound-type set and info map change together under the instance lock in the
 * add and remove methods, while the extras map is guarded by its own monitor. Each getter that
 * returns a collection hands back a copy. Binding checks read the set against fixed lists of
 * LoginType constants, and hasBindAnyManualType chooses between the two lists by asking
 * SDKConfig.INSTANCE.isForeign(). from builds a new instance out of selected fields of another
 * one.
 */
package com.galnotra.sdk.base.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.common.constant.LoginType;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 封装用户数据
 */
public class UserInfo implements Serializable {
    /**
     * Keeping this value fixed lets instances serialized earlier still be read after compatible
     * edits; changing it makes those older serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 2303087093890879668L;

    /**
     * 已绑定ID的key
     */
    public static final String KEY_BOUND_ID = "bound_id";

    private String bindFaceBookName;
    private boolean needBindAccount;
    private String bindPGSName;
    private String platOpenId;
    private String bindGoogleName;
    private String open_id;
    private String ip;
    private int ageLevel;//年龄等级
    /**
     * Because it starts true, an instance nobody has updated reports canPlay() as true.
     */
    private boolean canPlay = true;//是否可以游戏?
    private String loginCountryName;
    private String loginCityName;
    private String userRegion;
    private String sdkServerRegion;
    private boolean bIdentified = false;//是否已实名认证？
    private boolean hasPass;
    /**
     * bindPhone and bindEmail start as empty strings, while associatePhone and associateEmail
     * start as null, so callers testing them need different checks.
     */
    private String bindPhone = "";//绑定的手机
    private String bindEmail = "";//绑定的邮箱
    private String associatePhone;//关联的手机
    private String associateEmail;//关联的邮箱
    private String identifyName = "";
    private String identifyId = "";//身份证号
    private String lilithId = "";
    private String gmOpenId;
    private String lilithToken = "";

    private boolean bNewReg = false;//是否新注册用户?
    /**
     * Starts true, so isAbusePrevented() is true until setAbusePrevented(false) is called.
     */
    private boolean bAbusePrevented = true;
    private boolean vietnamPhoneVerify = false;//越南手机号是否已验证？
    private int restPoint;//余额
    /**
     * Bound login types; add, remove and getBoundLoginTypes touch it only while holding the
     * instance lock, together with boundInfoMap.
     */
    private final HashSet<LoginType> boundTypes = new HashSet<>();
    /**
     * Extra key/value strings; the putUserExtra overloads and getUserExtra lock on this map
     * itself, not on the instance.
     */
    private final HashMap<String, String> userExtra = new HashMap<>();
    /**
     * Info per bound type; addBoundLoginType always stores a non-null map for a newly bound type,
     * and removeBoundLoginType drops the entry together with the type.
     */
    private final HashMap<LoginType, HashMap<String, String>> boundInfoMap = new HashMap<>();

    /**
     * Returns null for null input. Otherwise only the fields assigned below carry over, and any
     * other field keeps the default of a new instance, so a newly added field has to be assigned
     * here for copies to carry it.
     */
    public static final UserInfo from(UserInfo userInfo) {
        if(userInfo == null)
            return null;

        UserInfo tmpInfo = new UserInfo();

        tmpInfo.associatePhone = userInfo.associatePhone;
        tmpInfo.associateEmail = userInfo.associateEmail;
        tmpInfo.bNewReg = userInfo.bNewReg;
        tmpInfo.bIdentified = userInfo.bIdentified;
        tmpInfo.bAbusePrevented = userInfo.bAbusePrevented;
        tmpInfo.canPlay = userInfo.canPlay;
        tmpInfo.vietnamPhoneVerify = userInfo.vietnamPhoneVerify;
        // The copy gets its own set and maps filled from the source, so binding or unbinding a
        // type on the copy does not change the source's collections.
        tmpInfo.boundTypes.addAll(userInfo.boundTypes);
        tmpInfo.boundInfoMap.putAll(userInfo.boundInfoMap);
        tmpInfo.userExtra.putAll(userInfo.userExtra);
        tmpInfo.restPoint = userInfo.restPoint;
        tmpInfo.ip = userInfo.ip;
        tmpInfo.bindEmail = userInfo.bindEmail;
        tmpInfo.bindPhone = userInfo.bindPhone;
        tmpInfo.lilithId = userInfo.lilithId;
        tmpInfo.lilithToken = userInfo.lilithToken;
        tmpInfo.loginCityName = userInfo.loginCityName;
        tmpInfo.loginCountryName = userInfo.loginCountryName;
        tmpInfo.open_id = userInfo.open_id;
        tmpInfo.gmOpenId = userInfo.gmOpenId;
        tmpInfo.userRegion = userInfo.userRegion;
        tmpInfo.hasPass = userInfo.hasPass;
        tmpInfo.needBindAccount = userInfo.needBindAccount;
        tmpInfo.sdkServerRegion = userInfo.sdkServerRegion;
        tmpInfo.platOpenId = userInfo.platOpenId;

        return tmpInfo;
    }

    /**
     * Binds with an empty info map; if the type already has an info entry, that entry is left as
     * it is.
     */
    public void addBoundLoginType(LoginType loginType) {

        addBoundLoginType(loginType, new HashMap<String, String>());

    }

    public void addBoundLoginType(LoginType loginType, Map<String, String> infoMap) {
        // Null and TYPE_NONE are ignored, so the set never holds either through this path.
        if (loginType == null || loginType == LoginType.TYPE_NONE)
            return;

        // Locking on the instance keeps the set and the info map updated as a pair against
        // removeBoundLoginType and getBoundLoginTypes.
        synchronized (this) {
            boundTypes.add(loginType);
            // The first info map stored wins: after adding EMAIL with {a=1} and then EMAIL with
            // {a=2}, the stored info is still {a=1}.
            if (!boundInfoMap.containsKey(loginType)) {
                // Storing a copy means later changes to the caller's map do not reach the stored
                // info; a null map is stored as an empty one.
                HashMap<String, String> tmpMap = infoMap != null ? new HashMap<>(infoMap) : new HashMap<>();
                boundInfoMap.put(loginType, tmpMap);
            }
        }
    }

    /**
     * Each element goes through the single-type add with an empty info map, so null and TYPE_NONE
     * elements are skipped there, and the lock is taken once per element rather than for the whole
     * batch.
     */
    public void addBoundLoginTypes(Collection<LoginType> loginTypes) {
        if (loginTypes == null || loginTypes.isEmpty())
            return;
        for (LoginType item : loginTypes) {
            addBoundLoginType(item);
        }
    }

    /**
     * Each key is bound with its own map value; a null value becomes an empty info map, and a key
     * that is already present keeps its earlier info.
     */
    public void addBoundLoginTypes(Map<LoginType, Map<String, String>> typeMap) {
        if (typeMap == null || typeMap.isEmpty())
            return;

        for (LoginType loginType : typeMap.keySet()) {
            addBoundLoginType(loginType, typeMap.get(loginType));
        }
    }

    /**
     * Removes the type from both the set and the info map under the same lock; removing a type
     * that is not bound changes nothing.
     */
    public void removeBoundLoginType(LoginType loginType) {
        if (loginType == null) {
            return;
        }

        synchronized (this) {
            boundTypes.remove(loginType);
            boundInfoMap.remove(loginType);
        }

    }

    /**
     * The copy is made under the lock, so a caller can iterate it while other threads add or
     * remove types.
     */
    public Set<LoginType> getBoundLoginTypes() {
        synchronized (this) {
            return new HashSet<>(boundTypes);
        }
    }

    /**
     * 海外是否有绑定任意一个(QL不算)
     */
    public boolean aboradHasBindAnyOne() {
        // Ignores the SDKConfig switch used by hasBindAnyManualType, so it applies the foreign
        // rule whatever the configuration.
        return abroadHasBindAnyManualType()
                || this.boundTypes.contains(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN);
    }

    private boolean abroadHasBindAnyManualType(){
        // Checks eight fixed constants; TYPE_QUICK_LOGIN, TYPE_AUTO_LOGIN and
        // TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN are not among them, so a set of {QUICK, PGS} gives
        // false.
        return this.boundTypes.contains(LoginType.TYPE_EMAIL_LOGIN) ||
                this.boundTypes.contains(LoginType.TYPE_LILITH_LOGIN) ||
                this.boundTypes.contains(LoginType.TYPE_FACEBOOK_LOGIN) ||
                this.boundTypes.contains(LoginType.TYPE_TIKTOK_LOGIN) ||
                this.boundTypes.contains(LoginType.TYPE_TWITTER_LOGIN) ||
                this.boundTypes.contains(LoginType.TYPE_STEAM_LOGIN) ||
                this.boundTypes.contains(LoginType.TYPE_LINE_LOGIN) ||
                this.boundTypes.contains(LoginType.TYPE_GOOGLE_LOGIN);
    }

    /**
     * 国内始终视为已绑定
     */
    public boolean domesticHasBindAnyOne() {
        return true;
    }

    /**
     * 是否有绑定任意一个｜国内外有区别
     */
    public boolean hasBindAnyManualType() {
        // With isForeign() false the result is true even when boundTypes is empty; with it true,
        // an empty set gives false.
        return SDKConfig.INSTANCE.isForeign() ? abroadHasBindAnyManualType() : domesticHasBindAnyOne();
    }

    /**
     * True only when the set holds both TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN and TYPE_QUICK_LOGIN
     * and nothing else that counts: {PGS, QUICK, AUTO} gives true, {PGS} gives false, and {PGS,
     * QUICK, EMAIL} gives false.
     */
    public boolean isPGSWithQuickLoginOnly() {
        boolean hasPgs = false;
        boolean hasQuickLogin = false;

        for (LoginType loginType : boundTypes) {
            // Null, auto-login and none entries are not counted either way.
            if (loginType == null || LoginType.TYPE_AUTO_LOGIN == loginType
                    || LoginType.TYPE_NONE == loginType) {
                continue;
            }

            if (LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN == loginType) {
                hasPgs = true;
            } else if (LoginType.TYPE_QUICK_LOGIN == loginType) {
                hasQuickLogin = true;
            } else {
                // Any other bound type ends the scan at once with false.
                return false;
            }
        }

        return hasPgs && hasQuickLogin;
    }

    public Map<LoginType, Map<String, String>> getBoundInfoMap() {
        // Returns a new outer map, so adding or removing keys on the result does not change the
        // bindings held here.
        return new HashMap<>(boundInfoMap);
    }

    public boolean containsLoginType(LoginType loginType) {
        return this.boundTypes.contains(loginType);
    }

    public Map<String, String> getLoginTypeInfo(LoginType loginType) {
        // Returns null when the type has no info entry, which after add and remove means it is not
        // bound; otherwise it returns a copy of that type's info.
        if (!boundInfoMap.containsKey(loginType))
            return null;
        else {
            return new HashMap<>(boundInfoMap.get(loginType));
        }
    }

    public void putUserExtra(String key, String value) {
        synchronized (userExtra) {
            userExtra.put(key, value);
        }

    }

    public void putUserExtra(Map<String, String> extraMap) {
        if (extraMap == null || extraMap.isEmpty())
            return;
        synchronized (userExtra) {
            userExtra.putAll(extraMap);
        }

    }

    /**
     * Skips empty keys and null values and stores each remaining value's toString(), so an int 5
     * becomes "5" and a boolean true becomes "true"; a key that is already present is overwritten.
     */
    public void putUserExtra(Bundle extraBundle) {
        if (extraBundle == null || extraBundle.isEmpty())
            return;
        synchronized (userExtra) {
            for (String key : extraBundle.keySet()) {
                if (TextUtils.isEmpty(key))
                    continue;
                Object value = extraBundle.get(key);
                if (value != null) {
                    userExtra.put(key, value.toString());
                }
            }
        }

    }

    public String getUserExtraValue(String key) {
        // Returns null when the key was never stored.
        return userExtra.get(key);
    }

    /**
     * Copied under the same monitor the put methods use, so the snapshot never reflects a put that
     * is only half done.
     */
    public Map<String, String> getUserExtra() {
        synchronized (userExtra) {
            return new HashMap<>(userExtra);
        }
    }

    @Override
    public String toString() {
        return "{" +
                "openid='" + open_id + '\'' +
                ", gmOpenId=" + gmOpenId +
                ", restPoint=" + restPoint +
                ", bNewReg=" + bNewReg +
                ", bIdentified=" + bIdentified +
                ", bAbusePrevented=" + bAbusePrevented +
                ", boundTypes=" + boundTypes +
                ", boundInfoMap=" + boundInfoMap +
                ", lilithId=" + lilithId +
                ", hasPass=" + hasPass +
                ", needBindAccount=" + needBindAccount +
                ", bindPGSName=" + bindPGSName +
                '}';
    }

    /**
     * True unless setCanPlay(false) has been called, since the field starts true.
     */
    public boolean canPlay() {
        return canPlay;
    }

    public int getAgeLevel() {
        return ageLevel;
    }

    public String getAssociateEmail() {
        return associateEmail;
    }

    public String getAssociatePhone() {
        return associatePhone;
    }

    public String getBindEmail() {
        return bindEmail;
    }

    public String getBindFaceBookName() {
        return bindFaceBookName;
    }

    public String getBindGoogleName() {
        return bindGoogleName;
    }

    public String getBindPGSName() {
        return bindPGSName;
    }

    public String getBindPhone() {
        return bindPhone;
    }

    public String getGmOpenId() {
        return gmOpenId;
    }

    public String getIdentifyId() {
        return identifyId;
    }

    public String getIdentifyName() {
        return identifyName;
    }

    public String getIp() {
        return ip;
    }

    public String getLilithId() {
        return lilithId;
    }

    public String getLilithToken() {
        return lilithToken;
    }

    public String getLoginCityName() {
        return loginCityName;
    }

    public String getLoginCountryName() {
        return loginCountryName;
    }

    public String getOpen_id() {
        return open_id;
    }

    public String getPlatOpenId() {
        return platOpenId;
    }

    public int getRestPoint() {
        return restPoint;
    }

    public String getSdkServerRegion() {
        return sdkServerRegion;
    }

    public String getUserRegion() {
        return userRegion;
    }

    public boolean isAbusePrevented() {
        return bAbusePrevented;
    }

    public boolean isHasPass() {
        return hasPass;
    }

    public boolean isIdentified() {
        return bIdentified;
    }

    public boolean isNewReg() {
        return bNewReg;
    }

    public boolean isVietnamPhoneVerify() {
        return vietnamPhoneVerify;
    }

    public void setAbusePrevented(boolean abusePrevented) {
        bAbusePrevented = abusePrevented;
    }

    public void setAgeLevel(int ageLevel) {
        this.ageLevel = ageLevel;
    }

    public void setAssociateEmail(String associateEmail) {
        this.associateEmail = associateEmail;
    }

    public void setAssociatePhone(String associatePhone) {
        this.associatePhone = associatePhone;
    }

    public void setBindEmail(String bindEmail) {
        this.bindEmail = bindEmail;
    }

    public void setBindFaceBookName(String bindFaceBookName) {
        this.bindFaceBookName = bindFaceBookName;
    }

    public void setBindGoogleName(String bindGoogleName) {
        this.bindGoogleName = bindGoogleName;
    }

    public void setBindPGSName(String bindPGSName) {
        this.bindPGSName = bindPGSName;
    }

    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    public void setCanPlay(boolean canPlay) {
        this.canPlay = canPlay;
    }

    public void setGmOpenId(String gmOpenId) {
        this.gmOpenId = gmOpenId;
    }

    public void setHasPass(boolean hasPass) {
        this.hasPass = hasPass;
    }

    public void setIdentified(boolean identified) {
        bIdentified = identified;
    }

    public void setIdentifyId(String identifyId) {
        this.identifyId = identifyId;
    }

    public void setIdentifyName(String identifyName) {
        this.identifyName = identifyName;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLilithId(String lilithId) {
        this.lilithId = lilithId;
    }

    public void setLilithToken(String lilithToken) {
        this.lilithToken = lilithToken;
    }

    public void setLoginCityName(String loginCityName) {
        this.loginCityName = loginCityName;
    }

    public void setLoginCountryName(String loginCountryName) {
        this.loginCountryName = loginCountryName;
    }

    public void setNewReg(boolean newReg) {
        bNewReg = newReg;
    }

    public void setOpen_id(String open_id) {
        this.open_id = open_id;
    }

    public void setPlatOpenId(String platOpenId) {
        this.platOpenId = platOpenId;
    }

    public void setRestPoint(int restPoint) {
        this.restPoint = restPoint;
    }

    public void setSdkServerRegion(String sdkServerRegion) {
        this.sdkServerRegion = sdkServerRegion;
    }

    public void setUserRegion(String userRegion) {
        this.userRegion = userRegion;
    }

    public void setVietnamPhoneVerify(boolean vietnamPhoneVerify) {
        this.vietnamPhoneVerify = vietnamPhoneVerify;
    }
}

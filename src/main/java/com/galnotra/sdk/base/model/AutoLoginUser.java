/*
 * Holds a remembered login (uid, token, login type, display name, last login time and a QR flag)
 * that can be stored by Gson under the one-letter keys and also by Java serialization. Identity is
 * the uid alone: equals and hashCode both use only appUid. So two records with the same uid but
 * different tokens or names count as one entry in a set or as one map key.
 */
package com.galnotra.sdk.base.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.galnotra.sdk.common.constant.LoginType;

import java.io.Serializable;
import java.util.Objects;

public class AutoLoginUser implements Serializable {
    private static final long serialVersionUID = -8491931187190633850L; // 显式声明此序列化ID，防止生成出来的不一样。
    /**
     * Gson writes and reads this field under key "a", and the other fields likewise under "b" to
     * "f"; changing a key means records stored under the old key no longer fill this field.
     */
    @SerializedName("a")
    private long appUid;
    @SerializedName("b")
    private String appToken;
    @SerializedName("c")
    private LoginType loginType;
    @SerializedName("d")
    private String name;
    @SerializedName("e")
    private long lastLoginTime;
    // 是否为扫码登录的账号
    @SerializedName("f")
    private boolean isQrCodeLogin= false;

    /**
     * time is stored as lastLoginTime; isQrCodeLogin keeps its default false here and must be set
     * separately.
     */
    public AutoLoginUser(long appUid, String appToken, LoginType loginType, String name, long time) {
        this.appUid = appUid;
        this.appToken = appToken;
        this.loginType = loginType;
        this.name = name;
        this.lastLoginTime = time;
    }

    public AutoLoginUser() {}

    /**
     * True only when all three hold: token null or empty, uid 0 and loginType null. A record that
     * has only a name or a login time set still counts as empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(appToken) && appUid == 0 && loginType == null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AutoLoginUser user = (AutoLoginUser) o;
        return appUid == user.appUid;
    }

    @Override
    public int hashCode() {
        return Objects.hash(appUid);
    }

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public long getAppUid() {
        return appUid;
    }

    public void setAppUid(long appUid) {
        this.appUid = appUid;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isQrCodeLogin() {
        return isQrCodeLogin;
    }

    public void setQrCodeLogin(boolean qrCodeLogin) {
        isQrCodeLogin = qrCodeLogin;
    }
}

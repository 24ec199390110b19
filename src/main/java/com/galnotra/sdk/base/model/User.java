/*
 * Represents the logged-in account: uid, token, login type, display name, account state flags and
 * a UserInfo of bound login methods. Both constructors pass the given loginType to
 * userInfo.addBoundLoginType, so the bound set starts with the login that created the user.
 * isGuest reads both the current login type and that set. The token-invalid flag is transient, so
 * Java serialization does not write it.
 */
package com.galnotra.sdk.base.model;

import com.galnotra.sdk.common.constant.LoginType;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public class User implements Serializable {
    private static final long serialVersionUID = -8491933687190694850L; // 显式声明此序列化ID，防止生成出来的不一样。

    private long appUid;
    private String appToken;
    private LoginType loginType;
    private String name;
    /**
     * Defaults to true; only setSafe changes it.
     */
    private boolean isSafe = true;                        // 是否为安全账号
    private boolean qrCodeLogin = false;              // 是否通过快速登录扫码成功的用户
    private int accountCancelStatus;   //注销账号状态
    /**
     * Kept as the string passed to the setter; no date parsing happens here.
     */
    private String dAValidityTime;          // 注销账号到期时间
    private long lastLoginTime;          //最后一次登录时间
    private int limitDeviceCount;          //设备数量限制
    //记录user是否登录过期
    private transient boolean isTokenInvalid = false;
    /**
     * Final and public: the reference never changes, but its content changes through its own
     * methods.
     */
    public final UserInfo userInfo = new UserInfo(); // 当前已绑定登录方式的用户信息

    public User(long appUid, String appToken, LoginType loginType) {
        this.appUid = appUid;
        this.appToken = appToken;
        this.loginType = loginType;
        this.userInfo.addBoundLoginType(loginType);
    }

    /**
     * Passes params along with the login type to userInfo.addBoundLoginType.
     */
    public User(long appUid, String appToken, LoginType loginType, Map<String, String> params) {
        this.appUid = appUid;
        this.appToken = appToken;
        this.loginType = loginType;
        this.userInfo.addBoundLoginType(loginType, params);
    }

    //判断是否是游客
    public boolean isGuest() {
        if (loginType == LoginType.TYPE_NONE || loginType == LoginType.TYPE_AUTO_LOGIN || loginType == LoginType.TYPE_QUICK_LOGIN) {
            Set<LoginType> boundLoginTypes = userInfo.getBoundLoginTypes();
            if(null == boundLoginTypes){
                return  true;
            }
            for (LoginType type : boundLoginTypes) {
                if (!(type == LoginType.TYPE_NONE || type == LoginType.TYPE_AUTO_LOGIN || type == LoginType.TYPE_QUICK_LOGIN)) {
                    return false;
                }
            }
            return  true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "{" + "appUid=" + appUid + ", appToken='" + appToken + '\'' + ", loginType=" + loginType + ", name='" + name + '\'' + ", isSafe=" + isSafe + ", limitDeviceCount=" + limitDeviceCount + ", userInfo=" + userInfo + '}';
    }

    public int getAccountCancelStatus() {
        return accountCancelStatus;
    }

    public String getAppToken() {
        return appToken;
    }

    public long getAppUid() {
        return appUid;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public int getLimitDeviceCount() {
        return limitDeviceCount;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public String getName() {
        return name;
    }

    public String getdAValidityTime() {
        return dAValidityTime;
    }

    public boolean isQrCodeLogin() {
        return qrCodeLogin;
    }

    public boolean isSafe() {
        return isSafe;
    }

    public void setAccountCancelStatus(int accountCancelStatus) {
        this.accountCancelStatus = accountCancelStatus;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public void setAppUid(long appUid) {
        this.appUid = appUid;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setLimitDeviceCount(int limitDeviceCount) {
        this.limitDeviceCount = limitDeviceCount;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQrCodeLogin(boolean qrCodeLogin) {
        this.qrCodeLogin = qrCodeLogin;
    }

    public void setSafe(boolean isSafe) {
        this.isSafe = isSafe;
    }

    public void setdAValidityTime(String dAValidityTime) {
        this.dAValidityTime = dAValidityTime;
    }

    public boolean isTokenInvalid() {
        return this.isTokenInvalid;
    }

    public void setTokenInvalid(boolean isTokenInvalid) {
        this.isTokenInvalid = isTokenInvalid;
    }

}

/*
 * Holds a user's profile from a third-party login: open id, access token, name, nickname, avatar
 * address, email and a gender code.
 */
package com.galnotra.sdk.base.model;

import java.io.Serializable;
import java.util.Locale;

public class ThirdPartyUserInfo implements Serializable {
    private static final long serialVersionUID = -5947130635356757455L;

    /**
     * These are the codes the gender field uses; setGender stores any int without checking it
     * against them.
     */
    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_FEMALE = 1;
    public static final int GENDER_MALE = 2;

    private String accessToken;
    private String avatarUrl;
    private String email;
    private int gender = 0; // 0未知，1女性，2男性
    private String name;
    private String nickName;
    private String openId;

    public ThirdPartyUserInfo() {
    }

    /**
     * Builds a new instance holding gender, name, nickName, avatarUrl and email. openId and
     * accessToken are not copied and stay null in the result. The strings are shared references,
     * which is enough because String is immutable.
     */
    public ThirdPartyUserInfo copy() {
        ThirdPartyUserInfo info = new ThirdPartyUserInfo();
        info.gender = this.gender;
        info.name = this.name;
        info.nickName = this.nickName;
        info.avatarUrl = this.avatarUrl;
        info.email = this.email;
        return info;
    }

    /**
     * Locale.US keeps the %d gender digits in ASCII whatever the device locale is; null fields
     * print as "null".
     */
    @Override
    public String toString() {
        return String.format(Locale.US, "ThirdPartyUserInfo: openId=%s, accessToken=%s, gender=%d, name=%s, nickName=%s, avatarUrl=%s, email=%s",
                openId, accessToken, gender, name, nickName, avatarUrl, email);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getEmail() {
        return email;
    }

    public int getGender() {
        return gender;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOpenId() {
        return openId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}

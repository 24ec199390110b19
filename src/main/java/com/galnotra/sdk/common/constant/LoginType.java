/*
 * Maps each login method to a pair of codes, a login code and an auth code, and back again. Most
 * methods carry their own login code with auth code -1; the four methods with login code 1 are
 * told apart only by the auth code. parseValue turns a stored pair into a constant, getBindType
 * gives the code used when binding, and isPlatformLogin and isThirdParty sort the constants into
 * groups.
 */
package com.galnotra.sdk.common.constant;

import java.io.Serializable;

public enum LoginType implements Serializable {
    //none
    TYPE_NONE(-1, -1),
    //quick login
    TYPE_QUICK_LOGIN(0, -1),
    //lilith platform login
    TYPE_COMMON_PLATFORM_LOGIN(1, -1),
    /**
     * TYPE_LILITH_LOGIN and TYPE_EMAIL_LOGIN share the pair (1, 0), so parseValue(1, 0) returns
     * TYPE_LILITH_LOGIN, the one declared first.
     */
    TYPE_LILITH_LOGIN(1, 0),
    TYPE_MOBILE_LOGIN(1, 1),
    TYPE_EMAIL_LOGIN(1, 0),
    //3rd platform login
    TYPE_FACEBOOK_LOGIN(2, -1),
    @Deprecated
    TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN(4, -1),
    TYPE_WECHAT_LOGIN(5, -1),
    TYPE_WEIBO_LOGIN(13, -1),
    TYPE_QQ_LOGIN(6, -1),
    //auto login
    TYPE_AUTO_LOGIN(7, -1),
    @Deprecated
    TYPE_VK_LOGIN(8, -1),
    TYPE_GOOGLE_LOGIN(9, -1),
    TYPE_LINE_LOGIN(10, -1),
    TYPE_TWITTER_LOGIN(11, -1),
    TYPE_TIKTOK_LOGIN(15, -1),
    TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN(14, -1),
    TYPE_DISCORD_LOGIN(-100, -1),
    TYPE_INSTAGRAM_LOGIN(-101, -1),
    TYPE_STEAM_LOGIN(16, -1),
    TYPE_DOUYIN_LOGIN(25, -1),
    TYPE_OPPO_LOGIN(27, -1),
    TYPE_HONOR_LOGIN(28, -1),
    TYPE_XIAOMI_LOGIN(29, -1),
    TYPE_VIVO_LOGIN(30, -1),
    TYPE_UNI_HUAWEI(31, -1),
    TYPE_UNI_OPPO(32, -1),
    TYPE_UNI_VIVO(33, -1),
    TYPE_UNI_HONOR(34, -1),
    TYPE_UNI_MI(35, -1),
    TYPE_UNI_TAPTAP(36, -1),
    /**
     * Negative login codes (-100 to -103) still match in parseValue; TYPE_TAPTAP_LOGIN has no case
     * in getBindType and gets -1 there.
     */
    TYPE_XIAOHONGSHU_LOGIN(-102, -1),TYPE_TAPTAP_LOGIN(-103,-1)
    ;

    private int loginType;
    /**
     * -1 for every constant except TYPE_LILITH_LOGIN, TYPE_MOBILE_LOGIN and TYPE_EMAIL_LOGIN.
     */
    private int authType;

    LoginType(int loginType, int authType) {
        this.loginType = loginType;
        this.authType = authType;
    }

    /**
     * Email and mobile return their auth code (0 and 1), each listed third-party type returns a
     * value equal to its own login code, and everything else, including any constant without a
     * case, falls through to -1.
     */
    public int getBindType() {
        switch (this) {
            //bind from common platform login
            case TYPE_EMAIL_LOGIN:
                return 0;
            case TYPE_MOBILE_LOGIN:
                return 1;
                //bind from third types
            case TYPE_FACEBOOK_LOGIN:
                return 2;
            case TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN:
                return 14;
            case TYPE_WECHAT_LOGIN:
                return 5;
            case TYPE_QQ_LOGIN:
                return 6;
            case TYPE_WEIBO_LOGIN:
                return 13;
            case TYPE_GOOGLE_LOGIN:
                return 9;
            case TYPE_LINE_LOGIN:
                return 10;
            case TYPE_TWITTER_LOGIN:
                return 11;
            case TYPE_TIKTOK_LOGIN:
                return 15;
            case TYPE_STEAM_LOGIN:
                return 16;
            case TYPE_OPPO_LOGIN:
                return 27;
            case TYPE_HONOR_LOGIN:
                return 28;
            case TYPE_XIAOMI_LOGIN:
                return 29;
            case TYPE_VIVO_LOGIN:
                return 30;
            case TYPE_UNI_HUAWEI:
                return 31;
            case TYPE_DOUYIN_LOGIN:
                return 25;
            case TYPE_UNI_OPPO:
                return 32;
            case TYPE_UNI_VIVO:
                return 33;
            case TYPE_UNI_HONOR:
                return 34;
            case TYPE_UNI_MI:
                return 35;
            case TYPE_UNI_TAPTAP:
                return 36;
            case TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN:
            case TYPE_VK_LOGIN:
            case TYPE_AUTO_LOGIN:
            case TYPE_LILITH_LOGIN:
            case TYPE_COMMON_PLATFORM_LOGIN:
            case TYPE_QUICK_LOGIN:
            case TYPE_DISCORD_LOGIN:
            case TYPE_INSTAGRAM_LOGIN:
            case TYPE_XIAOHONGSHU_LOGIN:
            case TYPE_NONE:
            default:
                break;
        }
        return -1;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose login and auth
     * codes both match; a pair with no match, such as (2, 0), gives null. Example: (1, 1) gives
     * TYPE_MOBILE_LOGIN, while (1, -1) gives TYPE_COMMON_PLATFORM_LOGIN.
     */
    public static LoginType parseValue(int loginType, int authType) {
        LoginType[] types = LoginType.values();
        if (types == null) {
            return null;
        } else {
            for (LoginType lt : types) {
                if (lt.getLoginType() == loginType && lt.getAuthType() == authType) {
                    return lt;
                }
            }
        }
        return null;
    }

    public int getAuthType() {
        return authType;
    }

    public int getLoginType() {
        return loginType;
    }

    /**
     * True for TYPE_COMMON_PLATFORM_LOGIN, TYPE_LILITH_LOGIN, TYPE_MOBILE_LOGIN and
     * TYPE_EMAIL_LOGIN.
     */
    public boolean isPlatformLogin() {
        return loginType == 1;
    }

    /**
     * Anything outside these seven counts as third party, deprecated constants included, so a
     * newly added constant is third party unless it is added here.
     */
    public boolean isThirdParty() {
        return !(this == TYPE_NONE || this == TYPE_QUICK_LOGIN || this == TYPE_COMMON_PLATFORM_LOGIN || this == TYPE_LILITH_LOGIN
                || this == TYPE_MOBILE_LOGIN || this == TYPE_EMAIL_LOGIN || this == TYPE_AUTO_LOGIN);
    }

}

/*
 * Plain int codes for the login layer: auth-type values, login-method type codes, phone-account
 * service providers, and mutually exclusive phone login modes. Nothing but the number
 * distinguishes one constant from another, so a code must stay unique within its own group. Values
 * repeat freely across groups, and within the auth group two names share 1.
 */
package com.galnotra.sdk.common.constant;

/**
 * <p>Project: Module_Login_SDK
 *
 * <p>Description: Login 关于的常量字段。
 *
 */
public interface LoginConstants {

    /*auth type value start*/
    int AUTH_TYPE_VALUE_NONE = -1;
    /**
     * 默认取值，未获取状态
     */
    int AUTH_TYPE_VALUE_LILITH_LOGIN = 0; /*没有sessionId*/
    /**
     * 默认取值
     * 1:非登录态
     */
    int AUTH_TYPE_VALUE_MOBILE_LOGIN = 1;
    /**
     * This shares the value 1 with AUTH_TYPE_VALUE_MOBILE_LOGIN, so an auth type of 1 reads as
     * both.
     */
    int AUTH_TYPE_VALUE_SESSIONID_NONE = 1;

    /*auth type value end*/


    /*Type value start*/
    /**
     * 默认取值-过渡阶段，请不要使用此来判断账号登入
     */
    int TYPE_VALUE_NONE = -1;
    /**
     * 默认访客登录
     */
    int TYPE_VALUE_QUICK_LOGIN = 0;
    /**
     * 默认平台登录
     */
    int TYPE_VALUE_PLATFORM_LOGIN = 1;
    /**
     * Type codes are declared out of order: 7 comes before 2, and 3 and 12 are not assigned
     * anywhere in this list.
     */
    int TYPE_VALUE_AUTO_LOGIN = 7;
    int TYPE_VALUE_FACEBOOK_LOGIN = 2;
    /**
     * google+登录,已经废弃
     */
    @Deprecated
    int TYPE_VALUE_GOOGLE_PLUS_LOGIN = 4;
    int TYPE_VALUE_WECHAT_LOGIN = 5;
    int TYPE_VALUE_QQ_LOGIN = 6;
    @Deprecated
    int TYPE_VALUE_VK_LOGIN = 8;
    int TYPE_VALUE_GOOGLE_LOGIN = 9;
    int TYPE_VALUE_LINE_LOGIN = 10;
    int TYPE_VALUE_TWITTER_LOGIN = 11;
    int TYPE_VALUE_WEIBO_LOGIN = 13;
    int TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN = 14;
    int TYPE_VALUE_TIKTOK_LOGIN = 15;
    int TYPE_VALUE_STEAM_LOGIN = 16;
    /**
     * These four hex literals have the top bit set, so as Java ints they are negative and cannot
     * collide with the positive type codes around them.
     */
    int TYPE_VALUE_DISCORD_LOGIN = 0xffffff9c;
    int TYPE_VALUE_INSTAGRAM_LOGIN = 0xffffff9b;
    int TYPE_VALUE_XIAOHONGSHU_LOGIN = 0xffffff9a;
    int TYPE_VALUE_TAPTAP_LOGIN = 0xffffff99;
    int TYPE_VALUE_DOUYIN_LOGIN = 25;
    int TYPE_VALUE_OPPO_LOGIN = 27;
    int TYPE_VALUE_HONOR_LOGIN = 28;
    int TYPE_VALUE_XIAOMI_LOGIN = 29;
    int TYPE_VALUE_VIVO_LOGIN = 30;
    int TYPE_VALUE_UNI_HUAWEI = 31;
    int TYPE_VALUE_UNI_OPPO = 32;
    int TYPE_VALUE_UNI_VIVO = 33;
    int TYPE_VALUE_UNI_HONOR = 34;
    int TYPE_VALUE_UNI_XIAOMI = 35;
    int TYPE_VALUE_UNI_TAPTAP = 36;
    /*Type value end*/


    /**
     * 账号服务提供方
     */
    int SERVICE_PROVIDER_SHANYAN = 1;
    /**
     * Provider ids start at 1, so 0 is not a valid provider here.
     */
    int SERVICE_PROVIDER_ALIYUN = 2;

    /**
     * 手机号登陆互斥使用的mode
     * LOGIN_MODE_CODE 验证码
     * LOGIN_MODE_MNO  一键登陆
     * LOGIN_MODE_TOKEN 免登录
     * LOGIN_MODE_PWD 密码
     * LOGIN_MODE_DOUYIN_CLOUD 抖音云
     */
    int LOGIN_MODE_CODE = 1;
    /**
     * 5 and 6 are unused between PWD and DOUYIN_CLOUD. PHONE_TOKEN (8) is commented as phone
     * binding success, yet it shares this mode numbering, so 8 must not be reused for another
     * mode.
     */
    int LOGIN_MODE_MNO = 2;
    int LOGIN_MODE_TOKEN = 3;
    int LOGIN_MODE_PWD = 4;
    int LOGIN_MODE_DOUYIN_CLOUD = 7;
    int LOGIN_MODE_PHONE_TOKEN = 8;//手机绑定成功
}

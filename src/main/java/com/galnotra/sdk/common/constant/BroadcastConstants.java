/*
 * Holds shared constants for in-app broadcasts: integer message type codes, integer event values
 * and string extra keys. It also holds private suffixes, which getRequiredAction and
 * getRequiredOutsideAction append to the app's package name to build action names. Because the
 * package name is part of each action, every app gets its own action strings. Type codes are
 * compared as plain ints, so a new code must not reuse a value already listed here.
 */
package com.galnotra.sdk.common.constant;

import android.content.Context;

/**
 * description: 广播常量定义
 *
 */

public class BroadcastConstants {

    /**
     * 指定广播 Action 后缀
     */
    private static final String ACTION_SUFFIX = ".lilith.sdk";
    /**
     * Suffix that getRequiredOutsideAction appends. It differs from ACTION_SUFFIX, so the two
     * actions never match for the same package.
     */
    private static final String ACTION_OUT_SUFFIX = ".lilith.outside";
    private static final String ACTION_LOG_SUFFIX = ".lilith.error.log";

    public static final String USER_BIND_INFO = "com.galnotra.lilithsdk.user_bind_info";

    /**
     * The type codes are not declared in numeric order: 11 appears here, while 12 and 13 come
     * further down. Check the whole class before picking a new value.
     */
    public static final int TYPE_VOURCHER_UPDATED = 11;

    /**
     * All TYPE_ codes in this class, including TYEP_SERVER_ALERT_MSG, hold distinct values, so a
     * receiver can switch on them directly.
     */
    public static final int TYPE_ALL = 1;
    public static final int TYPE_QUIT = 2;
    public static final int TYPE_LOGIN = 3;
    public static final int TYPE_BIND = 4;

    public static final int TYPE_PAY = 5;
    public static final int TYPE_SWITCH_ACCOUNT = 6;
    public static final int TYPE_REGION_NOTIFY = 7;
    public static final int TYPE_IDENTIFY = 8;
    /**
     * 忘记账号
     */
    public static final int TYPE_USER_FORGET_ACCOUNT = 9;

    /**
     * 风控用户广播
     */
    @Deprecated
    public static final int TYPE_ABUSE_PREVENT = 10;
    /**
     * The heartbeat code uses 13 and stays separate from the deprecated code 10 above it.
     */
    public static final int TYPE_ABUSE_PREVENT_HEARTBEAT = 13;

    public static final int TYPE_GOOGLE_GAMES_CONNECT = 12;

    /**
     * This value lies far outside the small range counted up from 1, so it cannot clash with those
     * codes.
     */
    public static final int TYPE_SHOW_CUSTOMER_SERVICE_PAGE = 10000002;
    public static final int TYPE_LAUNCH_URL = 14;
    public static final int TYPE_UPDATE_ALI = 15;
    public static final int TYPE_ON_MAINT = 16;
    public static final int TYPE_ASSOCIATE_MOBILE = 17;

    public static final int TYPE_ORDER_ABNORMITY_CONNECT_DAIKE = 18;
    public static final int TYPE_GOOGLEPAY_GIFTCARD_UNCONSUME_GOODS = 19;
    public static final int TYPE_GOOGLEPAY_POINTS_UNCONSUME_GOODS = 20;
    public static final int TYPE_GEE_TEST = 21;
    public static final int TYPE_DOWNLOAD_REPORT = 22;

    public static final int TYPE_PROTOCOL_USER_NO_AGREE = 23; //不同意协议监听
    public static final int TYPE_USER_FORBIDDEN = 24;   //账号被禁用的广播
    public static final int TYPE_GENERATE_QRCODE_CALL = 25; //扫码登录
    public static final int TYPE_GUEST_TIMEOUT = 26;    //游客token过期
    public static final int TYPE_CHILDREN_TIMEOUT = 27;     //儿童超时
    public static final int TYPE_CHILDREN_FORBIDDEN_TIME = 28;   //处于禁止登陆时段内
    public static final int TYPE_PROTOCOL_USER_CONFIRM = 29;
    public static final int TYPE_LOCAL_CHANGE_LOGIN_VAR = 30;
    public static final int TYPE_VERIFY_CODE_CALLBACK = 31;     //获取验证码回调
    public static final int TYPE_DEVICE_SCORE_CALLBACK = 32; //设备风险信息回调
    public static final int TYPE_BROWSER_ACTIVITY_CLOSE_CALLBACK = 33; //内置浏览器关闭回调
    public static final int TYPE_GOOGLE_PLAY_REVIEW_CALL = 34;      //获取Google Play应用评分
    public static final int TYPE_VERIFY_SERVICE_WORK_STATE = 35;    //返回验证服务是否正常工作
    public static final int TYEP_SERVER_ALERT_MSG = 36;         //服务器弹框
    public static final int TYPE_VIP_RED_POINT = 37;    //VIP中心红点
    public static final int TYPE_VIP_CLOSE_PAGE = 39;
    public static final int TYPE_SAVE_TO_SP_IN_MAIN_PRO = 40;           //工具包在主进程存sp
    /**
     * The deprecated code 41 and the code 1002 below it share the same comment. The forum codes
     * 1000 to 1003 form their own block, away from the small range.
     */
    public static final int TYPE_FORUMSDK_START_PHONE_VERIFY_DEPRECATED = 41;           //论坛开始手机验证码界面
    public static final int TYPE_FORUMSDK_START_PHONE_VERIFY = 1002;           //论坛开始手机验证码界面
    public static final int TYPE_FORUMSDK_BINDPAGE_BACK = 1001;           //论坛返回按键
    public static final int TYPE_FORUMSDK_START_BINDPAGE = 1000;           //论坛打开绑定界面
    public static final int TYPE_FORUMSDK_PHONE_VERIFY_BACK = 1003;           //论坛手机验证码界面返回按键
    public static final int TYPE_PROTOCOL_USER_AGREE = 42;

    public static final int TYPE_DELETE_ACCOUNT_LOGIN_CANCEL = 43;  //注销账号取消进入游戏

    public static final int TYPE_THIRD_PARTY_TOKEN = 44; //三方渠道token回调
    public static final int TYPE_SEND_EMAIL_CODE = 45; //验证码发送回调
    public static final int TYPE_BIND_EMAIL = 46; //邮箱绑定回调
    public static final int TYPE_MOBILE_SCORE_CALLBACK = 47;
    public static final int TYPE_QUERY_THIRD_USER_INFO_CALLBACK = 48; //三方用户信息回调
    public static final int TYPE_CAPTCHA_INFO_CALLBACK = 49;
    public static final int TYPE_ADULT_NOTICE = 50; // 18+ 提示语
    public static final int TYPE_INVALID_QUICK_LOGIN = 51;
    public static final int TYPE_SAVE_CUSTOM_DATA = 52; //保存自定义数据
    public static final int TYPE_LOAD_CUSTOM_DATA = 53; //加载自定义数据
    public static final int TYPE_DELETE_CUSTOM_DATA = 54; //删除自定义数据
    public static final int TYPE_LAB_DATA = 55;

    /**
     * The OUTSIDE_ codes continue the block above 1000 after the forum codes, at 1004, 1005 and
     * 1006.
     */
    public static final int TYPE_OUTSIDE_START_VERIFY_SERVICE = 1004;
    public static final int TYPE_PROTOCOL_EXIT_EXCEPTIONALLY = 56; //协议异常退出游戏
    public static final int TYPE_FACE = 57;
    public static final int TYPE_AGE_LIMIT = 58;
    public static final int TYPE_APP_TOKEN_INVALID = 59;
    public static final int TYPE_APP_TOKEN_REFRESHED = 60;
    public static final int TYPE_OUTSIDE_VERIFY_SERVICE_CALLBACK = 1005;
    public static final int TYPE_OUTSIDE_DEVICE_SCORE_CALLBACK = 1006;
    public static final int TYPE_CHILDREN_ONCE_ONLINE_LIMIT = 62;   // 未成年人单次游戏时长超限
    public static final int TYPE_CHILDREN_ONE_DAY_ONLINE_LIMIT = 63;    // 未成年人每日游戏时长超限
    public static final int TYPE_ATTRIBUTION = 64; // 推广归因
    public static final int TYPE_TAPTAP_DLC_COMPLIANCE_CALLBACK = 65;


    /**
     * These event values reuse 1 to 5, the same numbers as several TYPE_ codes. Read them only
     * from their own field and never compare them with type codes.
     */
    public static final int VALUE_ABUSE_PREVENT_EVENT_EARNING_HALFED = 1;
    public static final int VALUE_ABUSE_PREVENT_EVENT_EARNING_CLEARED = 2;
    public static final int VALUE_ABUSE_PREVENT_EVENT_ONLINE_INTERVAL_CLEARED = 3;

    public static final int VALUE_ABUSE_PREVENT_EVENT_EARNING_NORMAL_ALERT = 4;
    public static final int VALUE_ABUSE_PREVENT_EVENT_EARNING_HALFED_ALERT = 5;

    /**
     * String keys for values carried with a broadcast. The sender and the receiver must use the
     * same constant.
     */
    public static final String ATTR_APP_TOKEN = "token";
    public static final String ATTR_APP_UID = "uid";
    public static final String ATTR_SUCCESS = "success";
    public static final String ATTR_ERR_MSG = "err_msg";
    public static final String ATTR_ERR_CODE = "";

    public static final String ATTR_UPDATE_CLIENT_IP = "client_ip";
    public static final String ATTR_UPDATE_ALI_NAME = "name";
    public static final String ATTR_UPDATE_ALI_ACCOUNT = "account";
    public static final String ATTR_TYPE = "type";
    public static final String ATTR_PAY_TYPE = "pay_type";
    public static final String ATTR_LOGIN_TYPE = "login_type";


    public static final String ATTR_GOODS_SKUS = "goods_skus";

    public static final String ATTR_PRICE = "price";
    public static final String ATTR_QUANTITY = "quantity";
    public static final String ATTR_ITEM_ID = "item_id";
    public static final String ATTR_REGION = "region";
    public static final String ATTR_ASSOCIATE_PHONE_NUM = "phone_num";

    public static final String ATTR_CAPTCHA_RANDSTR = "captcha_randstr";
    public static final String ATTR_CAPTCHA_TICKET = "captcha_ticket";
    public static final String ATTR_CAPTCHA_ID = "captcha_id";

    public static final String ATTR_MOBILE_SCORE = "mobile_score";

    public static final String ATTR_PARK_WAY_LOCAL_CACHE = "park_cache";

    public static final String ATTR_CASHIER_PAY_STATUS = "cashier_pay_status";
    public static final String ATTR_QRCODE_INSIDE_PATH = "qrcode_inside_path";
    public static final String ATTR_TIKTOK_ACCESS_TOKEN = "tiktok_access_token";

    public static final String ATTR_THIRD_USER_INFO_LIST = "third_userinfo_list";

    public static final String ATTR_LAB_DATA = "lab_data";

    /**
     * 后台弹框消息
     */
    public static final String ATTR_SERVER_ALERT_ACTION = "action";
    public static final String ATTR_SERVER_ALERT_MSG = "alert_msg";
    public static final String ATTR_SERVER_ALERT_NEGATIVE = "negative_title";

    public static final String ATRR_ABUSE_PREVENT_IS_VIETNAM = "is_vietnam";

    public static final String ATTR_CUSTOM_DATA_MAP = "custom_data_map";
    public static final String ATTR_CASHIER_PAY_EXTRA_DATA = "cashier_pay_extra_data";

    /**
     * These deep link source codes match AttributionSource, where the first type has the value 0
     * and the second has 1.
     */
    public static final int APP_DEEPLINK_SOURCE_APPSFLYER = 0;
    public static final int APP_DEEPLINK_SOURCE_ADJUST = 1;

    /**
     * Returns the package name plus the private suffix, or null for a null context. Callers must
     * handle null before registering or sending.
     */
    public static final String getRequiredAction(Context pContext) {
        final String action;
        if (pContext != null) {
            // 格式：包名+后缀
            action = pContext.getPackageName() + ACTION_SUFFIX;
        } else {
            action = null;
        }
        return action;
    }

    /**
     * Follows the same rule as getRequiredAction but uses the outside suffix. For one package the
     * two actions therefore always differ.
     */
    public static final String getRequiredOutsideAction(Context pContext) {
        final String action;
        if (pContext != null) {
            // 格式：包名+后缀
            action = pContext.getPackageName() + ACTION_OUT_SUFFIX;
        } else {
            action = null;
        }
        return action;
    }
}

/*
 * Holds the string keys that the SDK's modules use to look up configuration values. Most keys
 * share one prefix and fall into groups: build and region flags, per-store payment switches,
 * per-method login switches, third-party identifiers, and reporting and UI toggles. Every field is
 * an implicitly public static final compile-time constant, so callers compile the literal into
 * their own classes, and a changed key reaches a module only after that module is rebuilt. The key
 * string, not the Java name, is what a lookup matches. Renaming a constant is harmless, but
 * editing its literal changes which setting is read.
 */
package com.galnotra.sdk.common.constant;

/**
 * 通道各逻辑模块使用的配置KEY
 */
public interface ConfigConstants {

    String KEY_INFO_SDK_VERSION_CODE = "lilith_sdk_version_code";
    String KEY_INFO_SDK_VERSION_NAME = "lilith_sdk_version_name";
    String KEY_INFO_SDK_IS_FOREIGN = "lilith_sdk_is_foreign";
    /**
     * Each switch_p key is the same stem plus a store suffix, and the Java name shortens the same
     * way (S_P_AlI pairs with the _ali suffix). A new store needs both its name and its suffix
     * added by hand.
     */
    String KEY_INFO_SDK_S_P_GOOGLE = "lilith_sdk_switch_p_g";
    String KEY_INFO_SDK_S_P_AlI = "lilith_sdk_switch_p_ali";
    String KEY_INFO_SDK_S_P_WT = "lilith_sdk_switch_p_wt";
    String KEY_INFO_SDK_S_P_XIAOMI = "lilith_sdk_switch_p_xiaomi";
    String KEY_INFO_SDK_S_P_VIVO = "lilith_sdk_switch_p_vivo";
    String KEY_INFO_SDK_S_P_OPPO = "lilith_sdk_switch_p_oppo";
    String KEY_INFO_SDK_S_P_HONOR = "lilith_sdk_switch_p_honor";
    String KEY_INFO_SDK_S_P_DY = "lilith_sdk_switch_p_dy";
    String KEY_INFO_SDK_S_P_RU_STORE = "lilith_sdk_switch_p_ru_store";
    String KEY_INFO_SDK_IS_DEBUG = "lilith_sdk_is_debug";
    String KEY_INFO_SDK_IS_FAR_LIGHT = "lilith_sdk_is_far_light";
    String KEY_INFO_SDK_IS_VIETNAM = "lilith_sdk_is_vietnam";
    String KEY_INFO_SDK_IS_VIETNAM_VERIFY_PHONE = "lilith_sdk_is_vietnam_verify_phone";
    String KEY_INFO_SDK_ENV_ID = "lilith_sdk_envid";
    String KEY_INFO_SDK_PARK_PUBLISH_REGION = "park_game_publish_region";
    String KEY_INFO_SDK_IS_VIETNAM_FORCE_REALNAME = "lilith_sdk_is_vietnam_force_realname";
    String KEY_INFO_SDK_IS_VIETNAM_PB = "lilith_sdk_is_vietnam_pb";
    String KEY_INFO_SDK_LOGSTORE_ACCELERATE = "lilith_sdk_logstore_accelerate";
    String KEY_INFO_SDK_REPORT_LOG_LEVEL = "lilith_sdk_report_log_level";
    String KEY_INFO_SDK_VIVO_APPID = "lilith_sdk_vivo_appid";
    String KEY_INFO_SDK_PSP_CUSTOMER_SERVICE_EMAIL = "customer_service_email";
    /**
     * This key and KEY_INFO_SDK_GOOGLE_VERSION below use dotted package-style strings instead of
     * the shared prefix. Their literals must stay exactly as written for a lookup to match.
     */
    String KEY_INFO_SDK_FACEBOOK_APPLICATION_ID = "com.facebook.sdk.ApplicationId";
    String KEY_INFO_SDK_TIKTOK_CLIENT_ID = "lilith_sdk_tiktok_client_id";
    String KEY_INFO_SDK_PSP_ID = "park_psp_id";
    String KEY_INFO_SDK_LILITH_LOGO = "lilith_sdk_lilith_logo";

    String KEY_INFO_SDK_GOOGLE_VERSION = "com.google.android.gms.version";

    /**
     * The login switches are one key per login method, each built as the switcher_login stem plus
     * a method suffix. LoginConstants holds numeric login type codes, but nothing in this file
     * ties a key to a code.
     */
    String KEY_INFO_SDK_SWITCHER_LOGIN_QUICK = "lilith_sdk_switcher_login_quick";
    String KEY_INFO_SDK_SWITCHER_LOGIN_LILITH = "lilith_sdk_switcher_login_lilith";
    String KEY_INFO_SDK_SWITCHER_LOGIN_GOOGLE = "lilith_sdk_switcher_login_google";
    String KEY_INFO_SDK_SWITCHER_LOGIN_FB = "lilith_sdk_switcher_login_fb";
    String KEY_INFO_SDK_SWITCHER_LOGIN_TWITTER = "lilith_sdk_switcher_login_twitter";
    String KEY_INFO_SDK_SWITCHER_LOGIN_TIKTOK = "lilith_sdk_switcher_login_tiktok";
    String KEY_INFO_SDK_SWITCHER_LOGIN_STEAM = "lilith_sdk_switcher_login_steam";
    String KEY_INFO_SDK_SWITCHER_LOGIN_BY_QRCODE = "lilith_sdk_switcher_login_by_qrcode";
    String KEY_INFO_SDK_SWITCHER_LOGIN_WECHAT = "lilith_sdk_switcher_login_wechat";
    String KEY_INFO_SDK_SWITCHER_LOGIN_WEIBO = "lilith_sdk_switcher_login_weibo";
    String KEY_INFO_SDK_SWITCHER_LOGIN_QQ = "lilith_sdk_switcher_login_qq";
    String KEY_INFO_SDK_SWITCHER_LOGIN_GOOGLE_PLAY_GAMES_SERVICES
            = "lilith_sdk_switcher_login_google_play_games_services";

    String KEY_INFO_SDK_SWITCHER_LOGIN_AUTO = "lilith_sdk_switcher_login_auto";
    /**
     * The Java name ends in CANCEL, while the key string is hide_cancel_account. Go by the string
     * when matching configuration.
     */
    String KEY_INFO_SDK_SWITCHER_CANCEL = "lilith_sdk_switcher_hide_cancel_account";
    String KEY_INFO_SDK_SHOW_PROTOCOL_EN = "lilith_sdk_show_protocol_en";
    /**
     * This is the only key named KEY_LOGIN_INTERFACE rather than KEY_INFO. Its string differs from
     * the one above only by the missing _en suffix, so the two are separate settings.
     */
    String KEY_LOGIN_INTERFACE_SDK_SHOW_PROTOCOL = "lilith_sdk_show_protocol";
    String KEY_INFO_SDK_XIAOMI_APPID = "lilith_sdk_xiaomi_appid";
    String KEY_INFO_SDK_XIAOMI_APPKEY = "lilith_sdk_xiaomi_appkey";
    /**
     * These keys only name where an app id, key or secret is read from; the values themselves do
     * not appear in this file.
     */
    String KEY_INFO_SDK_OPPO_SECRET = "lilith_sdk_oppo_secret";

    String KEY_INFO_SDK_BAIDU_APP_SECRET_KEY = "lilith_sdk_baidu_app_secret_key";
    String KEY_INFO_SDK_BAIDU_USER_ACTION_SET_ID = "lilith_sdk_baidu_user_action_set_id";
    String KEY_INFO_SDK_IS_VEST = "lilith_sdk_is_vest";
    String KEY_INFO_SDK_DOUYIN_SHARE_APPID = "lilith_sdk_douyin_share_appid";
    String KEY_INFO_SDK_SHOW_TERM_VIEW_BY_SERVER = "lilith_sdk_show_term_view_by_server";
    String KEY_INFO_SDK_SHOW_ORI_PROTOCOL = "lilith_sdk_show_ori_protocol";
    String KEY_INFO_SDK_PARK_SERVER_REGION = "park_server_region";
    String KEY_INFO_SDK_SHOW_LOGIN_EXIT_SEC_CONFIRM = "lilith_sdk_show_login_exit_sec_confirm";
    String KEY_INFO_SDK_GAME_SLS_REPORT = "lilith_sdk_game_sls_report";
    String KEY_INFO_SDK_SWITCHER_PAY_ALI_SIGN_CONTRACT = "lilith_sdk_switcher_pay_ali_sign_contract";

    String KEY_INFO_SDK_APPSFLYER_DEV_KEY = "lilith_sdk_appsflyer_dev_key";
    /**
     * The Java name says MMP_DEEPLINK_TYPE, but the string is deferred_deeplink_type, so search by
     * the string when tracing where this value is set.
     */
    String KEY_INFO_SDK_MMP_DEEPLINK_TYPE = "lilith_sdk_deferred_deeplink_type";
    String KEY_INFO_SDK_DIAGNOSE_NETWORK = "lilith_sdk_diagnose_network";
    String KEY_INFO_SDK_REPORT_TRAC = "lilith_sdk_report_trac";
    String KEY_INFO_SDK_COMPLIANCE_MODE = "park_compliance_mode";

    //推送授权扫一扫
    String KEY_INFO_SDK_SWITCHER_PUP_AUTH_VISITOR_SCAN = "lilith_sdk_switcher_pup_auth";
    /**
     * The switcher_pay keys form a separate group from the switch_p keys near the top, so the same
     * store can have a key in each group and the two are read independently.
     */
    String KEY_INFO_SDK_SWITCHER_PAY_GOOGLE = "lilith_sdk_switcher_pay_google";
    String KEY_INFO_SDK_SWITCHER_PAY_ALI = "lilith_sdk_switcher_pay_ali";
    String KEY_INFO_SDK_SWITCHER_PAY_WECHAT = "lilith_sdk_switcher_pay_wechat";

    /**
     * The scan-login switch is its own key, separate from the pup_auth key declared just above it.
     */
    String KEY_INFO_SDK_SWITCHER_SCAN_LOGIN = "lilith_sdk_switcher_scan_login";

}

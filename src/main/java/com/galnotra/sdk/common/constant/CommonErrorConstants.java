/*
 * Gathers the SDK's numeric error codes as int constants in one interface, so each field is
 * implicitly public, static and final, and classes read them as CommonErrorConstants.X or by
 * implementing the interface. Codes raised on the client are eight digits, grouped by leading
 * digits per feature: 10020000 onward for login, 10025000 for WeChat, 10036100 for Google Pay.
 * Codes reported by the server are three to five digits, such as 909 or 12010. Java inlines
 * compile-time constants into the classes that read them, so a changed value only takes effect in
 * classes that are recompiled. Two pairs of constants share a value; see the bind group and 11404.
 */
package com.galnotra.sdk.common.constant;

/**
 * 公共错误类
 */
public interface CommonErrorConstants {


    ///////////////////////////////////-----------------业务端上错误码--------------/////////////////////////////////

    int ERR_PARK_WAY_INIT_TAG = 10001000;
    /**
     * This run starts at the tag value 10001000 and counts up by one for each case, ending at
     * 10001003. The next free value in the run is 10001004.
     */
    int ERR_PARK_WAY_PARAMS_INVALID = 10001001;
    //抖音云Activity为空
    int ERR_PARK_WAY_DY_ACTIVITY_NULL = 10001002;
    //抖音云环境不匹配
    int ERR_PARK_WAY_DY_CLOUD_ENVIRONMENT_NOT_MATCH = 10001003;

    //检查更新错误
    int ERR_CHECK_VERSION_NO_RESULT = 10021000;
    //解析数据异常
    int ERR_HANDLE_RESPONSE_EXCEPTION = 10021001;

    int ERR_PARAMS_INVALID = 10021002;


    int ERR_QUERY_IDENTIFY_DATA_OR_REQUEST_NULL = 10021003;

    //认证的uid与当前用户不一致
    int ERR_IDENTIFY_UID_DIFFERNET = 10021004;

    int ERR_YN_EXCEPTION = 10021005;

    int ERR_UNBIND_IDENTIFY_UID_DIFFERNET = 10021006;

    int ERR_REGISTER_DATA_OR_REQUEST_NULL = 10021007;

    int ERR_REGISTER_TOKEN_OR_UID_NULL = 10021008;

    int ERR_BIND_DATA_OR_REQUEST_NULL = 10021009;

    int ERR_BIND_TOKEN_OR_UID_NULL = 10021010;

    int ERR_BIND_USER_NULL = 10021011;


    int ERR_SWITCH_ACCOUNT_USER_NULL = 10021012;

    //查询账号是否被禁用错误
    int ERR_CHECK_ACCOUNT_EXCEPTION = 10021013;

    /**
     * The run from 30990001 to 30990008, here and in the LLH configuration group below, starts
     * with 3099 rather than 1002 or 1003. A check that assumes every client code starts with 100
     * would miss these.
     */
    int ERR_HTTP_EXCEPTION = 30990001;
    int ERR_CLOSE_BY_SINGLE_TASK = 30990002;
    int ERR_HTTP_VIP_EXCEPTION = 30990003;

    /**
     * 配置错误码
     */
    int ERR_LLH_CONFIGURATION_NULL = 30990004;
    /**
     * The LLH configuration codes continue the 3099000x run from ERR_HTTP_VIP_EXCEPTION without
     * gaps, ending at ERR_LLH_SDK_ENVIRONMENT_NOT_MATCH (30990008).
     */
    int ERR_LLH_CONFIGURATION_PARAMS_INVALID = 30990005;
    int ERR_LLH_CONFIGURATION_ENV_ID_INVALID = 30990006;
    int ERR_LLH_CONFIGURATION_ENV_IDS_EMPTY = 30990007;
    int ERR_LLH_SDK_ENVIRONMENT_NOT_MATCH = 30990008;


    /**
     * 人机验证错误码
     */

    int ERR_CAPTCHA_UNKONW = 10990100;
    /**
     * ERR_CAPTCHA_UNKONW holds the base 10990100, and this group counts up by one through
     * ERR_CAPTCHA_ID_EMPTY at 10990108.
     */
    int ERR_CAPTCHA_CANCEL = 10990101;
    int ERR_CAPTCHA_PARAMS = 10990102;
    int ERR_CAPTCHA_NETWORK = 10990103;
    int ERR_CAPTCHA_RESPONSE_NULL = 10990104;
    int ERR_CAPTCHA_SERVICE_RESPONSE_NULL = 10990105;
    int ERR_CAPTCHA_CLOSE = 10990106;
    int ERR_CAPTCHA_ACTIVITY_NULL = 10990107;

    //人机校验ID 为空
    int ERR_CAPTCHA_ID_EMPTY = 10990108;


    /**
     * 登录错误码
     */
    int ERR_LOGIN_DATA_OR_REQUEST_NULL = 10020000;
    /**
     * Login codes run from 10020000 upward without gaps to ERR_LOGIN_ACTIVITY_NULL at 10020022, so
     * the next free login value is 10020023. They sit below the bind group that begins at
     * 10020200.
     */
    int ERR_AUTO_LOGIN_EXCEPTION = 10020001;
    int ERR_AUTO_LOGIN_NO_USER = 10020002;
    int ERR_AUTO_LOGIN_STRATEGY_NULL = 10020003;
    int ERR_AUTO_LOGIN_NO_PLAYER_ID_OR_PWD = 10020004;
    int ERR_AUTO_LOGIN_PLAYER_ID_OR_PWD_IS_EMPTY = 10020005;

    int ERR_MOBILE_LOGIN_NO_PLAYER_ID_OR_PWD = 10020006;
    int ERR_MOBILE_LOGIN_PLAYER_ID_OR_PWD_EMPTY = 10020007;

    int ERR_LILITH_LOGIN_NO_PLAYER_ID_OR_PWD = 10020008;
    int ERR_LILITH_LOGIN_PLAYER_ID_OR_PWD_EMPTY = 10020009;

    int ERR_QUICK_LOGIN_LOGIN_INFO_NULL = 10020010;

    int ERR_LOGIN_TOKEN_OR_UID_NULL = 10020011;
    int ERR_QUICK_LOGIN_STRATEGY_NULL = 10020012;

    //当前状态不支持该操作
    int ERR_LOGIN_STATE_INVALID = 10020013;


    //用户点击取消
    int ERR_SWITCH_INTERFACE_CANCEL = 10020014;

    int ERR_LOGIN_SWITCH_CANCEL = 10020015;
    int ERR_LOGIN_TYPE_DISABLED = 10020016;
    int ERR_LOGIN_INVALID_CONFIG = 10020017;
    int ERR_LOGIN_NO_STRATEGY = 10020018;
    int ERR_LOGIN_USER_NULL = 10020019;
    int ERR_LOGIN_VIETNAM_IDENTITY_FAIL = 10020020;
    int ERR_LOGIN_VIETNAM_VERIFY_PHONE_FAIL = 10020021;
    int ERR_LOGIN_ACTIVITY_NULL = 10020022;


    /**
     * 绑定错误码
     */
    int ERR_BIND_CANCEL = 10020200;
    /**
     * Holds 10020201, the same value as ERR_IOS_ERROR_UNKNOWN_TYPE on the next line. A caller that
     * receives only the int cannot tell the two cases apart, and Java rejects a switch that uses
     * both as case labels.
     */
    int ERR_BIND_HAS_BIND = 10020201;
    /**
     * Reuses 10020201; see ERR_BIND_HAS_BIND above.
     */
    int ERR_IOS_ERROR_UNKNOWN_TYPE = 10020201;

    //邮箱格式错误
    int ERR_LOCAL_EMAIL_FORMAT_ERROR = 10020202;

    //当前账号已被绑定
    int ERR_CURRENT_USER_HAS_BOUND = 10020203;

    //请求失败
    int ERR_LOACL_REQUEST_FAIL = 10020204;

    //验证码错误
    int ERR_LOACL_VERIFICATION_CODE_ERROR = 10020205;

    /**
     * 学生认证错误码
     */
    int ERR_COLLEGE_VERIFY_UNKNOWN = 10020300;
    /**
     * College verification codes start at 10020300 with ERR_COLLEGE_VERIFY_UNKNOWN and run to
     * 10020303.
     */
    int ERR_COLLEGE_VERIFY_UN_SUPPORT = 10020301;
    int ERR_COLLEGE_VERIFY_NOT_LOGIN = 10020302;
    int ERR_COLLEGE_VERIFY_INVALID_URL = 10020303;

    /**
     * 第三方登录错误码
     */
    int ERR_WECHAT_INIT_FAIL = 10025000;
    int ERR_WECHAT_SHARE_INIT_FAIL_OR_ARGS_INVALID = 10025001;
    int ERR_WECHAT_SHARE_PARAMS_OR_API_NULL = 10025002;
    int ERR_WECHAT_USER_INFO_RESPONSE_EMPTY = 10025003;
    int ERR_WECHAT_NICKNAME_EMPTY = 10025004;


    /**
     * Third-party codes keep one hundred-block per provider: WeChat 100250xx, QQ 100251xx, Weibo
     * 100252xx, Google login 100260xx, Facebook 100262xx, Twitter 100263xx, TikTok 100264xx and
     * Steam 100265xx.
     */
    int ERR_QQ_OPENID_OR_TOKEN_EMPTY = 10025100;

    //登录响应为空或者失败
    int ERR_QQ_RESPONSE_INVALID = 10025101;
    int ERR_QQ_ON_COMPLETE_EXCEPTION = 10025102;
    int ERR_QQ_UI_ERROR_NULL = 10025103;

    int ERR_WEIBO_TOKEN_NULL = 10025200;

    int ERR_WEIBO_UI_ERROR = 10025201;

    int ERR_WEIBO_LOGIN_EXCEPTION = 10025202;

    int ERR_WEIBO_API_NULL = 10025203;

    /**
     * LINE codes begin at 10028001 rather than 10028000, and ERR_LINE_ACTIVITY_NULL continues the
     * run at 10028004. The Douyin code likewise starts at 10029001.
     */
    int ERR_LINE_LOGIN_SERVER_ERROR = 10028001;
    int ERR_LINE_LOGIN_NETWORK_ERROR = 10028002;
    int ERR_LINE_LOGIN_INTERNAL_ERROR = 10028003;

    int ERR_LINE_ACTIVITY_NULL = 10028004;


    int ERR_FACEBOOK_ERROR = 10026200;
    int ERR_FACEBOOK_NULL_RESULT = 10026201;

    int ERR_GOOGLE_LOGIN_NULL = 10026000;
    int ERR_GOOGLE_LOGIN_ACCOUNT_NULL = 10026001;
    int ERR_GOOGLE_LOGIN_TASK_FAIL = 10026002;

    int ERR_STEAM_ACTIVITY_OR_DATA_NULL = 10026500;
    int ERR_STEAM_START_EXCEPTION = 10026501;
    int ERR_STEAM_HANDLE_EXCEPTION = 10026502;

    int ERR_TIKTOK_ACTIVITY_NULL = 10026400;

    int ERR_DOUYIN_LOGIN_ACTIVITY_NULL = 10029001;


    /**
     * 支付错误码
     */
    //支付宝支付失败或签名为空
    int ERR_ALI_PAY_FAIL_OR_SIGN_NULL = 10032100;
    /**
     * Alipay codes occupy 100321xx, between the WeChat Pay run at 100320xx and the general pay
     * codes at 100322xx.
     */
    int ERR_ALI_PAY_EXCEPTION = 10032101;   //支付宝支付异常
    int ERR_ALI_PAY_ORDER_OR_SIGN_NULL = 10032102;  //订单信息或签名为空

    //微信支付错误码
    int ERR_WECHAT_PAY_INIT_FAIL = 10032000;
    /**
     * WeChat Pay codes count up by one from ERR_WECHAT_PAY_INIT_FAIL at 10032000 through
     * ERR_WECHAT_PAY_RESP_NULL_OR_PREPAY_ID_DIFFERENT at 10032010.
     */
    int ERR_WECHAT_PAY_NO_PARTNER_ID = 10032001;
    int ERR_WECHAT_PAY_NO_PREPAY_ID = 10032002;
    int ERR_WECHAT_PAY_NO_PACKAGE = 10032003;

    int ERR_WECHAT_PAY_NO_NONCE_STR = 10032004;
    int ERR_WECHAT_PAY_NO_TIMESTAMP = 10032005;
    int ERR_WECHAT_PAY_NO_SIGN = 10032006;
    int ERR_WECHAT_PAY_EXCPETION = 10032007;
    int ERR_WECHAT_PAY_DATA_OR_API_NULL = 10032008;
    int ERR_WECHAT_PAY_REQ_NULL = 10032009;
    //响应为空或prepayId不一致
    int ERR_WECHAT_PAY_RESP_NULL_OR_PREPAY_ID_DIFFERENT = 10032010;

    /**
     * ERR_PAY_PRE_EXCEPTION (10032201) is declared before ERR_PAY_ACTION_DATA_NULL (10032200), so
     * declaration order here is not numeric order.
     */
    int ERR_PAY_PRE_EXCEPTION = 10032201;

    int ERR_PAY_ACTION_DATA_NULL = 10032200;
    int ERR_PAY_HANDLE_INVALID = 10032202;


    /**
     * 推特授权错误
     */
    //参数错误
    int ERR_TWITTER_PARAMS_ERROR = 10026300;
    int ERR_TWITTER_NO_CALLBACK = 10026301;


    /**
     * 谷歌支付错误码
     */

    int ERR_GOOGLE_PAY_PURCHASE_NULL = 10036100;
    /**
     * Google Pay values are declared out of numeric order (10036100, 10036101, 10036106, 10036102
     * and so on). Before picking a new value, scan the whole run up to ERR_PAY_PROCESSING at
     * 10036152 for the highest value in use rather than relying on the last line.
     */
    int ERR_GOOGLE_PAY_UID_DIFFERENT = 10036101;
    int ERR_GOOGLE_PAY_MANAGER_NULL = 10036106;
    int ERR_GOOGLE_PAY_NO_UID = 10036102;
    int ERR_GOOGLE_PAY_NO_PAYLOAD_UID = 10036103;
    int ERR_GOOGLE_PAY_PURCHASE_LIST_EMPTY_OR_NULL = 10036107;
    int ERR_GOOGLE_PAY_SIGN_NULL = 10036105;
    int ERR_GOOGLE_PAY_PURCHASE_EXCEPTION = 10036108;
    int ERR_GOOGLE_PAY_BILLING_MANAGER_NULL = 10036104;
    int ERR_GOOGLE_PAY_ACKNOWLEDGE_PURCHASE_EXCEPTION = 10036109;
    int ERR_GOOGLE_PAY_NOTIFY_URL_EMPTY_EXCEPTION = 10036110;
    int ERR_GOOGLE_PAY_CONTEXT_EMPTY_EXCEPTION = 10036112;
    int ERR_GOOGLE_PAY_PRODUCT_ID_EMPTY_EXCEPTION = 10036111;
    int ERR_GOOGLE_PAY_PAY_TYPE_EMPTY_EXCEPTION = 10036113;

    int ERR_GOOGLE_PAY_PAY_TYPE_USER_CANCEL = 10036114;
    int ERR_GOOGLE_PAY_PAY_TYPE_FEATURE_NOT_SUPPORTED = 10036115;
    int ERR_GOOGLE_PAY_PAY_TYPE_TIME_OUT = 10036116;
    int ERR_GOOGLE_PAY_PAY_TYPE_SERVICE_DISCONNECTED = 10036117;
    int ERR_GOOGLE_PAY_PAY_TYPE_SERVICE_UNAVAILABLE = 10036118;
    int ERR_GOOGLE_PAY_PAY_TYPE_BILLING_UNAVAILABLE = 10036119;
    int ERR_GOOGLE_PAY_PAY_TYPE_ITEM_UNAVAILABLE = 10036120;
    int ERR_GOOGLE_PAY_PAY_TYPE_DEVELOPER_ERROR = 10036121;
    int ERR_GOOGLE_PAY_PAY_TYPE_ERROR = 10036122;
    int ERR_GOOGLE_PAY_PAY_TYPE_ITEM_ALREADY_OWNED = 10036123;

    int ERR_GOOGLE_PAY_PAY_TYPE_ITEM_NOT_OWNED = 10036124;

    //获取订单ID失败
    int ERR_GOOGLE_PAY_PAY_TYPE_GET_ORDER_ID_FAILED = 10036125;
    /**
     * The Google Play store constants that follow pair the status numbers in their comments with
     * codes that are not a fixed distance apart. Status 1 maps to 10036128 and status 10 to
     * 10036137, an offset of 10036127. But 11 maps to 10036139, 12 to 10036127, 13 to 10036140, 18
     * to 10036143 and 47 to 10036148, and no constant here takes 10036138. No single offset
     * converts a status to its code.
     */
    int ERR_GOOGLE_PAY_PAY_TYPE_PURCHASE_FAILED = 10036126;


    /**
     * GOOGLE PLAY API 常见错误码
     *  1	SERVICE_MISSING
     *  Google Play 商店处于无法使用的状态。
     */
    int ERR_GOOGLE_PLAY_STORE_SERVICE_MISSING = 10036128;

    /**
     * 2	SERVICE_VERSION_UPDATE_REQUIRED
     */
    int ERR_GOOGLE_PLAY_STORE_SERVICE_VERSION_UPDATE_REQUIRED = 10036129;

    /**
     * 3	SERVICE_DISABLED
     * Google Play 商店已停用。
     */
    int ERR_GOOGLE_PLAY_STORE_SERVICE_DISABLED = 10036130;

    /**
     * 4	SIGN_IN_REQUIRED
     * 您当前尚未登录 Google Play 商店。
     */
    int ERR_GOOGLE_PLAY_STORE_SIGN_IN_REQUIRED = 10036131;

    /**
     * 5	INVALID_ACCOUNT
     */
    int ERR_GOOGLE_PLAY_STORE_INVALID_ACCOUNT = 10036132;

    /**
     * 6	RESOLUTION_REQUIRED
     */
    int ERR_GOOGLE_PLAY_STORE_RESOLUTION_REQUIRED = 10036133;


    /**
     * 7	NETWORK_ERROR
     */
    int ERR_GOOGLE_PLAY_STORE_NETWORK_ERROR = 10036134;
    /**
     * 8	INTERNAL_ERROR
     */
    int ERR_GOOGLE_PLAY_STORE_INTERNAL_ERROR = 10036135;
    /**
     * SERVICE_INVALID
     */
    int ERR_GOOGLE_PLAY_STORE_SERVICE_INVALID = 10036136;
    /**
     * 10	DEVELOPER_ERROR
     */
    int ERR_GOOGLE_PLAY_STORE_DEVELOPER_ERROR = 10036137;
    /**
     * 11	LICENSE_CHECK_FAILED
     */
    int ERR_GOOGLE_PLAY_STORE_LICENSE_CHECK_FAILED = 10036139;
    /**
     * 12	ERROR
     * 发生错误。
     */
    int ERR_GOOGLE_PLAY_STORE_UNKNOWN = 10036127;
    /**
     * 13	CANCELED
     */
    int ERR_GOOGLE_PLAY_STORE_CANCELED = 10036140;
    /**
     * 14	TIMEOUT
     * 操作因超时而失败。
     */
    int ERR_GOOGLE_PLAY_STORE_TIMEOUT = 10036141;
    /**
     * 15	INTERRUPTED
     * 操作因中断而失败。
     */
    int ERR_GOOGLE_PLAY_STORE_INTERRUPTED = 10036142;



    /**
     * 18	API_UNAVAILABLE
     * 特定的 Android API 不适用于 Google Play 支持的客户端版本。某个 API 尝试返回不支持任何人员的特定状态，以及您的应用、版本代码或类似代码。您可调用类似 GoogleApiAvailability.isGooglePlayServicesAvailable 等 API 来检查可用性，或捕获 ApiException 来处理此情况。
     */
    int ERR_GOOGLE_PLAY_STORE_API_UNAVAILABLE = 10036143;

    /**
     * 19	SIGN_IN_FAILED
     * 登录尝试失败。 由于自动登录请求的引入（例如 SilentSignIn），用户可能会尝试一次，但因任何原因而失败。这可以在发生不可恢复的错误时提供更准确的反馈。
     */
    int ERR_GOOGLE_PLAY_STORE_SIGN_IN_FAILED = 10036144;


    /**
     * 20	SERVICE_UPDATING
     * SERVICE_UPDATING
     */
    int ERR_GOOGLE_PLAY_STORE_SERVICE_UPDATING = 10036145;

    /**
     * 21	SERVICE_MISSING_PERMISSION
     * 配置文件中的 META-DATA 元素设置错误，导致使用 Google Play 服务支持的服务所需的权限未得到满足。
     * 这不是用户可以解决的问题。 如果这还不能确认问题来源，也可以调用 GoogleApiAvailability.isUserResolvableError，如果是 true，则有某些需要用户解决的问题
     * ，包括权限问题。某些情况下，权限中断并没有原因，此时会出现此错误。在这些情况下，建议在弹窗或 Toast 中显示一些 UI 信息，其中包含此信息 GoogleApiAvailability.getErrorString(errorCode)， 请让用户与开发者或 Google Play 支持团队联系 。
     */
    int ERR_GOOGLE_PLAY_STORE_SERVICE_MISSING_PERMISSION = 10036146;


    /**
     * 22	RESTRICTED_PROFILE
     * 用户的个人资料类型受限制。
     */
    int ERR_GOOGLE_PLAY_STORE_RESTRICTED_PROFILE = 10036147;

    /**
     * 47	Disconnected
     * 由于客户端连接中断，导致发送请求失败。
     */
    int ERR_GOOGLE_PLAY_STORE_NET_ERROR = 10036148;


    //订单列表为空
    int ERR_GOOGLE_PAY_PAY_TYPE_RESPONSE_LIST_EMPTY = 10036149;

    //lilith 订单 id 重复
    int ERR_GOOGLE_PAY_LILITH_ORDER_ID_DUPLICATE = 10036150;

    //lilith id 和 订单 id 不匹配
    int ERR_GOOGLE_PAY_LILITH_ORDER_ID_NOT_MATCH = 10036151;

    //订单支付中不可进行其他操作
    int ERR_PAY_PROCESSING = 10036152;

    /**
     * mno
     */
    int ERR_MNO_LOGIN_ACTIVITY_NULL = 10027000;
    /**
     * MNO login codes run from 10027000 to 10027003, between the TikTok and Steam codes at
     * 100264xx–100265xx and LINE at 100280xx.
     */
    int ERR_MNO_LOGIN_STRATEGY_NULL = 10027001;
    /*授权页拉起失败*/
    int ERR_MNO_LOGIN_LAUNCH_AUTH_PAGE_FAIL = 10027002;
    /*获取授权失败*/
    int ERR_MNO_LOGIN_GET_AUTH_FAIL = 10027003;


    ///////////////////////////////////-----------------服务端错误码--------------/////////////////////////////////
    int ERR_SERVER_INNER_ERROR = 909;
    /**
     * Server codes share no prefix and are not declared in numeric order. For example,
     * ERR_SERVER_REQUEST_VERIFICATION_CODE_SEND_FAIL (11026) comes after 11031 and 11032.
     */
    int ERR_SERVER_REQUEST_VERIFICATION_CODE_ERROR = 11008;
    int ERR_SERVER_REQUEST_VERIFICATION_CODE_SEND_AGAIN = 11009;
    /**
     * ERR_SERVER_VERIFY_CODE_FAIL_1 (11010) and ERR_SERVER_VERIFY_CODE_FAIL_2 (11023, further
     * down) are two distinct values, so a check meant to catch both must test each one.
     */
    int ERR_SERVER_VERIFY_CODE_FAIL_1 = 11010;
    int ERR_SERVER_REQUEST_EMAIL_FORMAT_ERROR = 11012;
    int ERR_SERVER_MNO_SERVICE_ERROR = 11031;
    int ERR_SERVER_MNO_INVALID_CUSTOM_TOKEN = 11032;
    int ERR_SERVER_REQUEST_VERIFICATION_CODE_SEND_FAIL = 11026;
    int ERR_SERVER_ALI_YUN_VALIDATE_FAIL = 11034;


    /**
     * 用户不存在
     */
    int ERR_SERVER_USER_NOT_FOUND = 12010;

    //激活失败
    int ERR_SERVER_ACTIVATE_FAIL = 12021;


    /**
     * 绑定错误码
     */
    //绑定失败
    int ERR_SERVER_BIND_TYPE_FAIL = 12003;

    /**
     * Together with 12003 above, 12006 below and ERR_SERVER_LOGIN_TYPE_INEXISTENCE at 12005, this
     * fills every value from 12003 to 12006.
     */
    int ERR_SERVER_BIND_TYPE_INEXISTENCE = 12004;

    //该邮箱已被绑定，不可重复绑定。
    int ERR_SERVER_EMAIL_HAS_BOUND = 12006;

    int ERR_SERVER_LOGIN_TYPE_INEXISTENCE = 12005;

    int ERR_SERVER_IDENTITY_ERROR = 12013;

    //需要先绑定lilith账号才能完成
    int ERR_SERVER_NEED_BIND_LILITH_ACCOUNT = 12200;


    //您的账号与该第三方账号已绑定
    int ERR_SERVER_ACCOUNT_HAS_BOUND = 12022;

    /**
     * 12906 is a separate value from ERR_SERVER_NEED_BIND_LILITH_ACCOUNT (12200), so handling for
     * either server result has to name each constant.
     */
    int ERR_SERVER_NOT_BIND_LILITH = 12906;

    /**
     * 图形验证错误码
     */
    //图形验证不通过
    int ERR_SERVER_PGS_VALIDATE_FAIL = 12100;

    //获取验证码失败
    int ERR_SERVER_SEND_CODE = 12110;


    /**
     * ERR_SERVER_NEVER_REGISTER is the four-digit 1001. It differs from the eight-digit client
     * code ERR_PARK_WAY_PARAMS_INVALID (10001001) even though the digits look alike.
     */
    int ERR_SERVER_NEVER_REGISTER = 1001;


    /**
     * 错误类型
     */

    int ERR_SERVER_LILITH_LOGIN_VALIDATE_FAIL = 11401;
    /**
     * 11404 is also the value of ERR_GOOGLE_PAY_PAY_RESPONSE_V2_VALIDATE_APP_TOKEN_FAIL below, so
     * a server result of 11404 matches both constants, and they cannot be separate cases in one
     * switch.
     */
    int ERR_SERVER_VERIFICATION_TOKEN_FAIL = 11404;
    int ERR_SERVER_REQUEST_VERIFICATION_CODE_SEND_LIMIT = 11022;
    int ERR_SERVER_VERIFY_CODE_FAIL_2 = 11023;
    int ERR_SERVER_OLD_PASSWORD = 11016;
    int ERR_SERVER_VERIFICATION_THIRD_TOKEN_FAIL = 11406;

    //该用户正在注销中
    int ERR_SERVER_USER_CANCELLING = 11030;

    /**
     * 购买协议错误
     */
    //购买协议不存在
    int ERR_SERVER_PURCHASE_AGREEMENT_NOT_EXIST = 13026;

    /**
     * The purchase agreement codes 13026 and 13028 share the 130xx range with the Google Pay V2
     * server codes 13022–13024 declared after them.
     */
    int ERR_SERVER_PURCHASE_AGREEMENT_ALREADY_SIGNED = 13028;

    /**
     * 谷歌支付验证服务端错误码
     */

    //google play 请求服务异常
    int ERR_GOOGLE_PAY_PAY_RESPONSE_V2_REMOTE_CALL_FAIL = 905;
    //google play 验证token失败
    int ERR_GOOGLE_PAY_PAY_RESPONSE_V2_VALIDATE_APP_TOKEN_FAIL = 11404;
    //google play 验签失败
    int ERR_GOOGLE_PAY_PAY_RESPONSE_V2_PURCHASE_SIGN_INVALID = 13022;
    //google play 订单状态无效
    int ERR_GOOGLE_PAY_PAY_RESPONSE_V2_PURCHASE_STATUS_INVALID = 13023;
    //google play 未通过风控认证
    int ERR_GOOGLE_PAY_PAY_RESPONSE_V2_PURCHASE_RISK = 13024;

}

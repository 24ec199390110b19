/*
 * Collects in one place the integer result codes the SDK reports. It extends CommonErrorConstants,
 * so codes from both interfaces are reachable through this one. Zero means success, and small
 * negative numbers are client-side outcomes such as network failures, cancellations and payment
 * results. Three- to five-digit positives mirror server responses, and eight-digit codes belong to
 * achievements and data services. Fields are compile-time constants inlined by callers, so
 * changing a number means rebuilding every user. Several names share one value, so code that
 * receives such a number cannot tell which named case produced it.
 */
package com.galnotra.sdk.common.constant;

/**
 * <p>
 * 错误码统一定义文件，方便接入。
 */
public interface ErrorConstants extends CommonErrorConstants {
    /**
     * 成功错误码
     */
    int ERR_SUCCESS = 0;
    /**
     * 非预期错误
     */
    int ERR_UNKNOWN = -1;
    /**
     * 网络原因导致的错误
     */
    int ERR_NETWORK = -2;
    /**
     * 状态非法
     */
    int ERR_LOGIN_STATE_INVALID = -3;
    /**
     * 权限不足
     */
    int ERR_PERMISSION = -4;
    /**
     * 参数错误
     */
    int ERR_PARAM_NOT_VALID = -5;
    /**
     * 客户手动终止流程
     */
    int ERR_LOGIN_CANCEL = -6;
    /**
     * 找不到对应接口的实现
     */
    int ERR_ACCOUNT_SERVICE_SPI_NOT_FOUNT = -7;
    /**
     * 取消流程
     */
    int ERR_LIFECYCLE_CANCELED = -8;
    /**
     * 取消绑定
     */
    int ERR_LOGIN_BIND_CANCEL = -9;
    /**
     * 素材包版本
     */
    int ERR_LOGIN_CHANNEL_PLUGIN_VERSION_INVALID = -10;
    /**
     * 切换账号
     */
    int ERR_LOGIN_NEED_SWITCH_ACCOUNT = -11;
    /**
     * 接口不支持
     */
    int ERR_UNSUPPORTED = -13;
    /**
     * 返回结果为空
     */
    int ERR_SERVER_RESPONSE_NULL = -12;
    /**
     * 通用错误码-参数错误
     */
    int ERR_LOGIN_PARAMS_INVALID = -18;
    /**
     * 授权过程中用户身份校验失败（例非法token，伪造包的流程等各种）
     */
    int ERR_LOGIN_THIRD_PARTY_USER_AUTH_FAILED = -19;
    /**
     * 授权过程中用户未授权
     */
    int ERR_LOGIN_THIRD_PARTY_USER_AUTH_DENIED = -21;
    /**
     * 授权过程中用户取消
     */
    int ERR_LOGIN_THIRD_PARTY_USER_CANCELED = -20;
    /**
     * 当前第三方账号服务不支持对应的接口或功能(例不支持查询)
     */
    int ERR_LOGIN_THIRD_PARTY_NOT_INSTALLED_OR_SUPPORTED = -22;
    /**
     * 当前app资质问题
     */
    int ERR_LOGIN_THIRD_PARTY_APP_MISCONFIG = -24;
    /**
     * accessToken失效需重新授权
     */
    int ERR_LOGIN_THIRD_PARTY_REAUTH_REQUIRED = -23;

    /**
     * 支付服务错误码
     */
    /**
     * 用户取消支付
     */
    int ERR_PAY_THIRD_PARTY_USER_CANCELED = -40;
    /**
     * 用户在第三方账号下已拥有此商品，且不能重复购买
     */
    int ERR_PAY_THIRD_PARTY_ITEM_OWNED = -43;
    /**
     * 第三方平台处理中
     */
    int ERR_PAY_THIRD_PARTY_PROCESSING = -42;
    /**
     * 支付第三方操作失败
     */
    int ERR_PAY_THIRD_PARTY_FAILED = -41;
    /**
     * 商品不可用，支付失败(例找不到指定的商品)
     */
    int ERR_PAY_THIRD_PARTY_ITEM_UNAVAILABLE = -44;
    /**
     * 对应的第三方支付渠道不存在，或没安装
     */
    int ERR_PAY_THIRD_PARTY_NOT_INSTALLED_OR_SUPPORTED = -45;
    /**
     * 点数余额不足
     */
    int ERR_PAY_THIRD_PARTY_REST_POINTS_NOT_ENOUGH = -50;

    /**
     * 当前设备不安全，支付失败
     */
    int ERR_PAY_UNSAFE_DEVICE = -51;
    /**
     * The achievement codes use the eight-digit 100801xx band. 01 is the not-logged-in case, and
     * 03 to 06 cover id, parameter, unknown and unsupported; they are declared out of numeric
     * order.
     */
    int ERR_ACHIEVEMENT_ID_INVALID = 10080103;
    /**
     * 参数非法
     */
    int ERR_ACHIEVEMENT_PARAM_INVALID = 10080104;
    /**
     * 游戏服务没登录
     */
    int ERR_PGS_NOT_LOGGED_IN = 10080101;
    /**
     * 拉取成就数据出现的未知错误
     */
    int ERR_ACHIEVEMENT_UNKNOWN = 10080105;
    /**
     * 成就不支持的操作
     */
    int ERR_ACHIEVEMENT_UNSUPPORTED = 10080106;

    /**
     * 服务端错误码分段范围：
     * 90000~99999违规类错误码
     * 10000~89999服务端业务错误码
     * 其他为服务端其他错误码 <p>
     * <p>
     * 违规类错误码 90000~99999 0代表是想 10000~99999均为错误码<p>
     */
    int ERR_SERVER_NEVER_REGISTER = 1001; //从协议看是未注册
    /**
     * This constant and ERR_SERVER_NEVER_REGISTER both equal 1001. A received 1001 therefore
     * matches either name, and only one of them can appear as a case label in a switch.
     */
    int ERR_SERVER_REQUEST_PARAM_ERROR = 1001;
    /**
     * Under the range note above, codes below 10000 such as this one count as other server codes,
     * outside both the business band and the violation band.
     */
    int ERR_SERVER_UNDEFINED = 100;    //未定义

    int ERR_SERVER_RECORD_NOT_FOUND = 101;  //记录未找到

    int ERR_SERVER_USER_REGISTERED = 103;  //用户已注册

    int ERR_SERVER_TOKEN_ILLEGAL = 107;   //令牌非法

    int ERR_SERVER_VERIFICATION = 113; //验证失败

    int ERR_SERVER_UIN_HAS_BOUND = 114;   //此玩家已绑定过手机/邮箱

    int ERR_SERVER_CODE_VERIFICATION = 116;  //验证码校验错误

    int ERR_SERVER_PHONE_ALREADY_ASSOCIATED = 118;   //该手机号已被其他手机关联

    int ERR_SERVER_NO_ASSOCIATED_ID = 122;

    int ERR_SERVER_SEND_SMS_FAIL = 132;  //短信发送失败

    int ERR_SERVER_SEND_SMS_LIMIT = 134; //发送短信达到上线

    /**
     * The _OLD codes 135 and 136 come from the older interface, per their comments. Newer
     * responses use 11027, 11028 and 11029 below, so handling only one group misses the other.
     */
    int ERR_SERVER_USER_NEED_CAPTCHA_OLD = 135; //需要验证码-老接口错误返回码

    int ERR_SERVER_USER_CAPTCHA_FAIL_OLD = 136; //验证码错误-老接口错误返回码

    int ERR_SERVER_USER_FORBIDDEN = 137; //封号

    int ERR_SERVER_USER_DEVICEID_USED = 139; //游戏分发过渡期，废号

    /**
     * Per its comment, 140 is replaced by ERR_SERVER_IDENTITY_ALREADY_NEW (12015). Both are still
     * declared, so a check for the banned self-unbind case may need to match either value.
     */
    int ERR_SERVER_IDENTITY_ALREADY = 140; //自助解绑失败,该账号已被封禁,无法自助解绑, 老接口定义的，新接口提出用12015代替

    int ERR_SERVER_IDENTITY_USERID_OVER_LIMIT = 141; //自助解绑, 该渠道id已绑定过其他账号

    int ERR_SERVER_IDENTITY_ID_CHECK_TOO_MUCH = 142; //自助解绑，检索到该渠道id已绑定多个账号，联系客服

    int ERR_SERVER_USER_CANCENLLING = 144; //用户申请了注销账号

    int ERR_SERVER_HAS_NO_PLATFORM_ACCOUNT = 164; //该区服没有对应的平台账号

    int ERR_SERVER_HAS_BOUND_ALIPAY = 165; //该平台账户已经绑定过支付宝  A28解绑支付宝错误码

    int ERR_SERVER_DEVICE_IS_EMULATOR = 183; //设备是模拟器

    /**
     * Fields here are not in numeric order: 180 follows 183, and 205 precedes 203. Search by value
     * before reusing a number.
     */
    int ERR_SERVER_ALERT_MSG = 180;// 服务器提示给用户的弹框

    int ERR_SERVER_CAPTCHA_FAIL_LIMIT = 205;                                  //图形验证码失败次数达到限制

    int ERR_SERVER_APP_ACCOUNT_BLOCK = 203; //APP级别封号

    int ERR_SERVER_NO_IDENTITY_INFO = 204;   //没有人身信息

    int ERR_SERVER_ACC_CREATE_LIMIT = 206;     //IP新建帐号过于频繁

    int ERR_SERVER_IP_CHECK_BLOCK = 207;     //IP检查被禁止

    /**
     * 11028 and 11029 are each declared twice, here and as ERR_SERVER_USER_CAPTCHA_FAIL and
     * ERR_SERVER_USER_CAPTCHA_LIMIT below, so either name of a pair matches the same response.
     */
    int ERR_SERVER_CAPTCHA_FAIL = 11028;

    int ERR_SERVER_CAPTCHA_FAIL_LIMIT_NEW = 11029;

    int ERR_SERVER_EMAIL_UIN_HAS_BOUND_NEW = 12008;

    /**
     * (12019 (12014、12015、12018），12019为最终错误码，用户界面无法进行操作，只能联系CS,前面数字为前置验证码
     */
    int ERR_SERVER_IDENTITY_TRY_MAX = 12019; // 自助解绑，前期失败次数5次达到上限


    /**
     * 支付私有逻辑错误码（12100-13000)
     * 12100开头为统一服务逻辑错误码
     * 12200开头为账号服务逻辑错误码
     * 12300开头为支付服务逻辑错误码
     * 12400开头为第三方渠道服务错误码
     */
    int ERR_SERVER_DELETE_ACCOUNT = 151;

    int ERR_SERVER_USER_REGISTER_RISK = 11005; //玩家风险较大，不能进行随机分配游戏和登录

    int ERR_SERVER_USER_FORBIDDEN_NEW = 11006;

    int ERR_SERVER_USER_HIGH_RISK = 11007;

    int ERR_SERVER_USER_CAPTCHA_FAIL = 11028;

    int ERR_SERVER_USER_CAPTCHA_LIMIT = 11029;

    /**
     * 12016 (app-level ban) and 12017 (account ban) carry the same meanings as 203 and 137 above,
     * per their comments. A ban check may need to cover all four values.
     */
    int ERR_SERVER_APP_ACCOUNT_STATUS_INVALID = 12016; //APP账号被封

    int ERR_SERVER_USER_NEED_CAPTCHA = 11027;

    int ERR_SERVER_ACCOUNT_STATUS_INVALID = 12017; //账号被封


    /* 后台返回错误码 */

    /**
     * 无法上传当前设备已注销过的账号信息到云游
     */
    int ERR_SERVER_IDENTITY_HAS_BOUND = 158;

    int ERR_SERVER_NOT_ENOUGH_VOUCHER = 163; //代金券不够

    /**
     * 封禁中，禁用登录
     */
    int ERR_SERVER_FORBID_LOGIN = 11001;
    /**
     * 游戏api socket问题
     */
    int ERR_SERVER_IDENTIFY = 127;
    /**
     * 平台级别封号，不能在其他游戏登录
     */
    int ERR_SERVER_FORBID_USER_LOGIN = 11201;

    /**
     * 平台级别封号，不能在其他游戏注册
     */
    int ERR_SERVER_FORBID_USER_REGISTER = 11202;

    /**
     * IP白名单校验有误，参数传递不正常
     */
    int ERR_SERVER_FORBID_COUNTRY_IP_LOGIN_REGISTER = 11204;
    /**
     * 平台级别封号，不能在其他IP地址的游戏登录
     */
    int ERR_SERVER_FORBID_COUNTRY_IP_LOGIN = 11203;

    /**
     * 211 to 213 belong to the face-recognition flow: duplicate photo, device not supported, and
     * too many failed applications.
     */
    int ERR_SERVER_FACE_ID_IDENTITY = 211;// 上传认证照片里已经有相同的认证照片

    int ERR_SERVER_FACE_DEVICE_UNSUPPORTED = 212;// 设备不支持面部识别

    int ERR_SERVER_FACE_ID_APPLY_LIMIT = 213;   // 多次申请面部识别失败

    int ERR_SERVER_VALID_FAILED = 11025; //二次登录订单认证不通过
    /**
     * 903 is declared twice, here and as ERR_SERVER_USER_NOT_REGISTERED two lines down, so a 903
     * matches both. The other record-not-found code is 101.
     */
    int ERR_SERVER_RECORD_NOT_FOUND_NEW = 903;
    int ERR_SERVER_UIN_NOT_REGISTERED = 11013; //未注册平台账号
    int ERR_SERVER_USER_NOT_REGISTERED = 903;
    int ERR_SERVER_USER_NOT_FOUND = 12010; /* 平台用户・用户记录不存在 */
    int ERR_SERVER_APP_UIN_NOT_REGISTERED = 11014; /* 未注册应用平台ID */
    int ERR_SERVER_VERIFY_PHONE_AGAIN = 11035; /* 需要二次手机验证码登录 */

    /**
     * 自助解绑流程使用的提示
     */

    /* 前置校验使用错误码 */
    int ERR_SERVER_IDENTITY_HAS_BOUND_NEW = 12014; //历史绑定记录表已绑定, 新接口错误码
    /**
     * Per their comments, 11402 to 11404 come from the authentication interface: invalid game
     * account, account cancelled by the channel, and invalid game token.
     */
    int ERR_SERVER_VALIDATE_ACCOUNT_NOT_MATCH = 11402; /*游戏账号无效(鉴权接口) */
    int ERR_SERVER_UNBINDING_APP_ACCOUNT = 11403; /* 该账号已被渠道注销(鉴权接口) */
    int ERR_SERVER_VALIDATE_APP_TOKEN_FAIL = 11404; /* 游戏token无效(鉴权接口) */
    /**
     * 前期使用错误码 前期主要是：身份验证、账号使用验证、正在注销验证  status > 1 的都不允许
     */
    int ERR_SERVER_IDENTITY_ALREADY_NEW = 12015;    //自助解绑失败,该账号已被封禁,无法自助解绑, 本次新定义，上面的代码表示废弃
    /**
     * Per the note on ERR_SERVER_IDENTITY_TRY_MAX, 12014, 12015 and 12018 are earlier self-unbind
     * checks. 12019 is the final state, where the user can only contact support.
     */
    int ERR_SERVER_IDENTITY_COUNT_MAX = 12018; // 第三方渠道绑定账号达到上限
    /**
     * 12107 lies in the 12100 block that the note above ERR_SERVER_DELETE_ACCOUNT assigns to
     * shared service logic, even though it is declared among the unbinding codes.
     */
    int ERR_SERVER_IDENTITY_TRY_LIMIT = 12107; // 每日校验次数达到上限

    /* PGS 逻辑错误码*/
    int ERR_SERVER_PGS_NOT_BOUND = 12101; //没有绑定
    /**
     * The server-side PGS codes 12101 and 12106 are separate from the client-side
     * ERR_PGS_NOT_LOGGED_IN (10080101). A PGS failure can arrive as either kind.
     */
    int ERR_SERVER_PGS_HAS_BOUND = 12106; //该pgsID已被其他云游账号绑定


    /* 逻辑错误码 */
    int ERR_SERVER_PHONE_HAS_BOUND = 12007; //手机号已绑定

    int ERR_SERVER_UIN_HAS_BOUND_NEW = 12006; //玩家已经绑定了手机号/邮箱

    /**
     * 交易系统
     */
    int ERR_SERVER_PURCHASE_RATE_LIMIT = 13020; //限制接口访问频率
    /**
     * The trading-system codes use the 13000s, and 13001 to 13004 below come from the same band
     * although they are declared under the third-party payment headings.
     */
    int ERR_SERVER_PURCHASE_CREATE_FAIL = 13029; //下单失败
    /* 交易系统 end*/

    int ERR_SERVER_NEED_BIND_LILITH_ACCOUNT = 12200; //第三方账号需要绑定云游账号
    /* 第三方错误码 */

    /**
     * 第三方：支付宝
     */
    int ERR_SERVER_ALIPAY_ORDER_FAIL = 13004; //支付宝下单失败

    /**
     * 微信支付
     */
    int ERR_SERVER_WEPAY_ORDER_FAIL = 13002; //微信下单失败

    int ERR_SERVER_RECEIPT_INVALID = 13001; //补单校验失败
    int ERR_SERVER_PURCHASE_RISK_FORBIDDEN = 13024; //安全风险账户禁止下单
    int ERR_SERVER_PURCHASE_RECEIPT_FAKE = 13025; //风控补单疑似刷单
    int ERR_SERVER_PURCHASE_AGREEMENT_UNSIGN_FAIL = 13027; //第三方平台无法解约
    int ERR_SERVER_PURCHASE_AGREEMENT_ALREADY_SIGNED = 13028; //重复签约

    /**
     * -------------  通用服务错误码定义  -------------
     */
    //运维
    int ERR_SERVER_DB_FAIL = 904;       //后台DB访问失败

    /**
     * In 901 to 910, 901 and 902 are HTTP failure and throttling, and 904 to 910 are backend
     * failures. 903 is already taken by the two not-registered names above.
     */
    int ERR_SERVER_REMOTE_CALL_FAIL = 905;  //后台远程调用失败

    int ERR_SERVER_INIT_CONF_ERROR = 906;   //初始化配置导入失败

    int ERR_SERVER_LOAD_GLOBAL_CONF_ERROR = 907;    //加载配置服务器配置失败

    int ERR_SERVER_QUERY_DATA_INVALID = 908; //QueryData调用非法!

    int ERR_SERVER_SERVER_INTERNAL_ERROR = 909; //服务器内部错误!

    int ERR_SERVER_RESOURCE_NOT_FOUND = 910; //未找到文件!

    //API 类

    int ERR_SERVER_HTTP_REQUEST_FAIL = 901; //http请求失败

    int ERR_SERVER_HTTP_REQUEST_LIMITED = 902; //http请求太频繁


    /**
     * 分享错误码
     */
    int ERR_SHARE_TO_QQ_PARAMS_ILLEGAL = -66;
    /**
     * The share codes -66 and -67 sit in the negative client band with the login and payment
     * results, so a new client code must avoid every negative value already used.
     */
    int ERR_SHARE_TO_QQ_USER_CANCEL = -67;


    /**
     * #业务统称
     * 获取原始数据接口
     */
    int ERR_LAB_DATA_UNKNOWN = 10990302;

    /**
     * The raw-data codes use 109903xx: 01 for an exception, 02 for unknown, 03 for a null
     * response, declared out of order.
     */
    int ERR_LAB_DATA_EXCEPTION = 10990301;

    int ERR_LAB_DATA_RESPONSE_NULL = 10990303;

    /**
     * #业务统称
     * 注册查询DeviceId
     */
    int ERR_QUERY_DEVICE_ID_REG_EXCEPTION = 10990402;

    /**
     * The device-id query codes are 10990401 for a null response and 10990402 for an exception.
     */
    int ERR_QUERY_DEVICE_ID_REG_RESPONSE_NULL = 10990401;

    /**
     * #业务统称 ：CUSTOM DATA
     * 保存，删除，添加数据
     */
    int ERR_CUSTOM_DATA_DELETE_CUSTOM_DATA_EXCEPTION = 10990204;

    /**
     * Custom data uses 10990200 to 10990205: 00 for an invalid login, 01 for invalid parameters,
     * 02 to 04 for save, load and delete exceptions, and 05 for a bad server result.
     */
    int ERR_CUSTOM_DATA_SAVE_CUSTOM_DATA_EXCEPTION = 10990202;

    int ERR_CUSTOM_DATA_LOAD_CUSTOM_DATA_EXCEPTION = 10990203;

    int ERR_CUSTOM_DATA_SERVER_RESULT_EXCEPTION = 10990205;

    int ERR_CUSTOM_DATA_INVALID_LOGIN = 10990200;

    int ERR_CUSTOM_DATA_INVALID_PARAMS = 10990201;
}

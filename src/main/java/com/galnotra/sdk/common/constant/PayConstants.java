/*
 * Plain int codes for payment channels and string key names for payment fields, all implicitly
 * public, static and final as interface fields. The codes mirror PayType's values, except 8, 9, 10
 * and 15, which have no PayType constant, so PayType.parseValue returns null for them.
 */
package com.galnotra.sdk.common.constant;

/**
 * payment code
 * self-defined constants
 */
public interface PayConstants {

    int TYPE_VALUE_NONE = -1;
    @Deprecated
    int TYPE_VALUE_UNION = 5;
    int TYPE_VALUE_MY_CARD = 7;
    int TYPE_VALUE_VOUCHER = 100;
    int TYPE_VALUE_ALI = 3;
    int TYPE_VALUE_WECHAT = 4;
    int TYPE_VALUE_GOOGLE = 2;
    @Deprecated
    int TYPE_VALUE_PAYSSION = 8;
    @Deprecated
    int TYPE_VALUE_PLAY_PHONE = 6;
    @Deprecated
    int TYPE_VALUE_HUAWEI_ABROAD = 9;
    @Deprecated
    int TYPE_VALUE_PAYPAL = 10;
    int TYPE_VALUE_ALI_ACL = 101;
    int TYPE_VALUE_VIRTUAL = 102;
    int TYPE_VALUE_ALI_SCAN = 1001;
    int TYPE_VALUE_WECHAT_SCAN = 1002;
    int TYPE_VALUE_ALI_SIGN_CONTRACT = 1003;
    int TYPE_DOUYIN = 100033;
    int TYPE_DOUYIN_CLOUD = 600033;//抖音云游戏支付
    int TYPE_OPPO = 100046;
    int TYPE_HONOR = 100048;
    int TYPE_XIAOMI = 100049;
    int TYPE_VIVO = 100050;
    int TYPE_RU_STORE = 100052;

    @Deprecated
    int TYPE_VALUE_SAMSUNG = 15;

    int TYPE_UNI_VIVO = 100056; //UNI SDK VIVO 支付
    int TYPE_UNI_MI = 100058; //UNI SDK XIAOMI 支付
    int TYPE_UNI_HUAWEI = 100059; //UNI SDK HUAWEI 支付
    int TYPE_UNI_OPPO = 100060; //UNI SDK OPPO 支付
    int TYPE_UNI_HONOR = 100061; //UNI SDK HONOR 支付

    /**
     * The only negative code besides TYPE_VALUE_NONE; PayType.TYPE_UNI_TAPTAP uses the same -101.
     */
    int TYPE_UNI_TAPTAP = -101; //UNI SDK TAPTAP 支付

    /**
     * The value, not the constant name, is the key text, and the two can differ: ATTR_PAY_CURRENCY
     * is "pay_currency" and ATTR_PAY_RED_PACKET_GOODS_ID is "open_goods_id".
     */
    String ATTR_PAY_STORE_ERROR_CODE = "store_error_code";
    String ATTR_PAY_STORE_ERROR_MSG = "store_error_msg";
    String ATTR_PAY_OUT_TRADE_NO = "out_trade_no";
    String ATTR_PAY_QR_CODE = "qr_code";
    String ATTR_PAY_SERIAL = "serial";
    String ATTR_PAY_GOODS_ID = "goods_id";
    String ATTR_PAY_CURRENCY = "pay_currency";
    String ATTR_PAY_VALUE = "pay_value";
    String ATTR_PAY_DESC = "pay_desc";
    String ATTR_PAY_EXPIRE_TIME = "expire_time";
    String ATTR_PAY_LIST = "list";
    String ATTR_PAY_STATUS = "status";
    String ATTR_PAY_PAYMENT_TRACE_ID = "payment_trace_id";
    String ATTR_PAY_NOTIFY_AREA = "notify_area";
    String ATTR_PAY_ITEM_ID = "pay_item_id";
    String ATTR_PAY_ITEM_TYPE = "pay_item_type";
    String ATTR_PAY_ITEM_QUANTITY = "pay_item_quantity";
    String ATTR_PAY_NAME = "pay_name";
    String ATTR_PAY_PRODUCT_ID = "product_id";
    String ATTR_PAY_RED_PACKET_GOODS_ID = "open_goods_id";
    String ATTR_PAY_IS_AGREEMENT_SIGN = "is_agreement_sign";
    String ATTR_PAY_AGREEMENT_MAX_PRICE = "max_agreement_price";

}

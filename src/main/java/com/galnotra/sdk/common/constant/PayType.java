/*
 * Enum of payment channels, each holding one int code, with lookups from an int or a numeric
 * string back to the constant; the codes match the ints in PayConstants.
 */
package com.galnotra.sdk.common.constant;

import java.io.Serializable;

/**
 * 支付类型
 */
public enum PayType implements Serializable {
    //none
    TYPE_NONE(-1),//none

    //google
    TYPE_GOOGLE(2),

    //ali
    TYPE_ALI(3),

    //wechat
    TYPE_WECHAT(4),

    //union
    @Deprecated
    TYPE_UNION(5),

    //charge mobile card
    @Deprecated
    TYPE_PLAY_PHONE(6),

    //mycard recharge card
    @Deprecated
    TYPE_MY_CARD(7),

    //pay by internal coin
    TYPE_VOUCHER(100),

    //ali sign
    TYPE_ALI_ACL(101),

    //server virtual pay
    TYPE_VIRTUAL(102),

    //alipay code
    TYPE_ALI_SCAN(1001),

    //wechat scan
    TYPE_WECHAT_SCAN(1002),

    //ali agreement pay
    TYPE_ALI_SIGN_CONTRACT(1003),

    TYPE_DOUYIN(100033),

    TYPE_DOUYIN_CLOUD_GAME(600033),//抖音云游戏支付

    TYPE_OPPO(100046),

    TYPE_HONOR(100048),

    TYPE_XIAOMI(100049),

    TYPE_VIVO(100050),

    TYPE_RU_STORE(100052),

    TYPE_UNI_HUAWEI(100059),

    TYPE_UNI_OPPO(100060),

    TYPE_UNI_VIVO(100056),

    TYPE_UNI_HONOR(100061),

    TYPE_UNI_MI(100058),

    /**
     * Negative codes still match in both parseValue overloads.
     */
    TYPE_UNI_TAPTAP(-101);

    private int payType;

    PayType(int payType) {
        this.payType = payType;
    }


    /**
     * Linear search over values(); an unknown code, such as 8, gives null.
     */
    public static PayType parseValue(int payType) {
        PayType[] types = PayType.values();
        if (types == null) {
            return null;
        } else {
            for (PayType pt : types) {
                if (pt.getPayType() == payType) {
                    return pt;
                }
            }
        }
        return null;
    }

    /**
     * value is parsed inside the loop, so a non-numeric or null string makes Integer.parseInt
     * throw on the first pass and the method returns null; "1001" gives TYPE_ALI_SCAN, while " 3"
     * with a space gives null.
     */
    public static PayType parseValue(String value) {
        for (PayType pt : PayType.values()) {
            try {
                if (pt.getPayType() == Integer.parseInt(value)) {
                    return pt;
                }
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public int getPayType() {
        return payType;
    }

}

/*
 * Maps payment preferences to string codes; lookup scans constants in declaration order and falls
 * back to UNKNOW.
 */
package com.galnotra.sdk.payment.cashier

/**
 * 支付偏好 收银台决策结果
 * [CASHIER]走收银台支付； \
 * [NATIVE]走本地支付； \
 * [UNKNOW]表示没有决策
 */
enum class LLHStoreKitPaymentPreference(val type:String) {
    //收银台支付
    CASHIER("cashier"),
    //local 支付
    NATIVE("native"),
    //未知
    UNKNOW("");
    companion object{
        /**
         * Exact, case-sensitive match: "CASHIER" or "web" both yield UNKNOW.
         */
        fun fromString(value:String): LLHStoreKitPaymentPreference {
            values().forEach {
                if (it.type == value)
                    return it
            }
            return UNKNOW
        }
    }
}

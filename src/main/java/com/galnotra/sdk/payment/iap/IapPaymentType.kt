package com.galnotra.sdk.payment.iap

/**
 * iap支付类型
 */
enum class IapPaymentType(val payName: String) {
    /**
     * google play 正版支付
     */
    GOOGLE_PLAY("google_play"),

    /**
     * ru 正版支付
     */
    RU_STORE("ru_store"),

    /**
     * uni正版支付
     */
    UNI_HUAWEI("uni_huawei");

    companion object {
        /**
         * Matches payName exactly, not the enum constant name. A null or unknown name returns
         * null.
         */
        fun fromType(name: String?): IapPaymentType? {
            return values().firstOrNull {
                it.payName == name
            }
        }
    }
}

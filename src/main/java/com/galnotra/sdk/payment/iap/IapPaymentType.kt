package com.galnotra.sdk.payment.iap

import com.galnotra.sdk.common.constant.PayType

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

    /**
     * The pay type whose strategy and switch serve this store channel.
     */
    fun toPayType(): PayType = when (this) {
        GOOGLE_PLAY -> PayType.TYPE_GOOGLE
        RU_STORE -> PayType.TYPE_RU_STORE
        UNI_HUAWEI -> PayType.TYPE_UNI_HUAWEI
    }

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

/*
 * Maps discount kinds to the string codes used when parsing; lookup falls back to NONE for any
 * code no constant carries.
 */
package com.galnotra.sdk.payment.cashier

/**
 * 折扣类型
 *
 * [DISCOUNT]折扣 \
 * [REDUCTION]红包减满额 \
 * [NONE]没有
 */
enum class LLHStoreKitDiscountType(private val type:String) {
    //折扣
    DISCOUNT("discount"),
    //红包减满额
    REDUCTION("reduction"),
    //没有
    NONE("");
    fun getType():String{
        return this.type
    }
    companion object{
        /**
         * Matching is exact and case-sensitive, so "Discount" yields NONE.
         */
        fun fromString(value:String):LLHStoreKitDiscountType{
            values().forEach {
                if (it.getType() == value)
                    return it
            }
            return  NONE
        }
    }
}

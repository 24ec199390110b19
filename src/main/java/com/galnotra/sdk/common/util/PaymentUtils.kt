package com.galnotra.sdk.common.util

object PaymentUtils {

    /**
     * The currency tag of a store-formatted price: what is left after removing the amount (digits,
     * separators and spaces), e.g. "US$1.99" gives "US$" and "1,99 €" gives "€". A price
     * without a tag gives "".
     */
    @JvmStatic
    fun getPriceTag(formattedPrice: String?): String {
        if (formattedPrice.isNullOrEmpty()) return ""
        return formattedPrice.replace(Regex("[\\d.,'\\s\\u00A0\\u202F]"), "")
    }
}

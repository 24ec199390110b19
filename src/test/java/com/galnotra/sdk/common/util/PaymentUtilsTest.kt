/*
 * Checks that getPriceTag strips the amount on either side and the space after the symbol, and
 * gives empty text for digits only or null.
 */
package com.galnotra.sdk.common.util

import org.junit.Assert.assertEquals
import org.junit.Test

class PaymentUtilsTest {

    @Test
    fun priceTagIsThePriceWithoutItsAmount() {
        assertEquals("US$", PaymentUtils.getPriceTag("US$1.99"))
        assertEquals("€", PaymentUtils.getPriceTag("1,99 €"))
        assertEquals("HK$", PaymentUtils.getPriceTag("HK$ 1,000.00"))
        assertEquals("", PaymentUtils.getPriceTag("100"))
        assertEquals("", PaymentUtils.getPriceTag(null))
    }
}

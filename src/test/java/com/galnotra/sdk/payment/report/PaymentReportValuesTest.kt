/*
 * Checks the string forms used in payment reports and how PayType codes are parsed back.
 */
package com.galnotra.sdk.payment.report

import com.galnotra.sdk.common.constant.PayType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PaymentReportValuesTest {

    @Test
    fun normTrimsAndTurnsNullIntoEmpty() {
        assertEquals("12", norm(" 12 "))
        assertEquals("", norm(null))
        // The literal text "null" is treated like a real null and becomes empty.
        assertEquals("", norm("null"))
        assertEquals("3", norm(3))
    }

    @Test
    fun payTypeIsReportedByItsCodeAndNullAsNone() {
        assertEquals("2", PayType.TYPE_GOOGLE.toReportValue())
        assertEquals("-1", (null as PayType?).toReportValue())
    }

    @Test
    fun payTypeIsParsedByCodeNotByOrdinal() {
        // Both an Int code and its string form are accepted, while a non-numeric string or an
        // unknown code gives null.
        assertEquals(PayType.TYPE_UNI_VIVO, PayType.parseValue(100056))
        assertEquals(PayType.TYPE_GOOGLE, PayType.parseValue("2"))
        assertNull(PayType.parseValue("abc"))
        assertNull(PayType.parseValue(123456789))
    }
}

/*
 * Checks that surrounding spaces are trimmed, and that null or non-integer text gives the default:
 * 0 for safeParseInteger, the given value for safeParseLong.
 */
package com.galnotra.sdk.common.util

import org.junit.Assert.assertEquals
import org.junit.Test

class ParamsUtilsTest {

    @Test
    fun malformedNumbersGiveTheDefault() {
        assertEquals(12, ParamsUtils.safeParseInteger(" 12 "))
        assertEquals(0, ParamsUtils.safeParseInteger(null))
        assertEquals(0, ParamsUtils.safeParseInteger("1.5"))
        assertEquals(123456789012L, ParamsUtils.safeParseLong("123456789012", 0))
        assertEquals(7L, ParamsUtils.safeParseLong("abc", 7))
    }
}

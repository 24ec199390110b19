/*
 * Checks the phone, email and identity-number format checks against valid and invalid samples.
 */
package com.galnotra.sdk.common.util

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FormatValidatorTest {

    @Test
    fun phoneEmailAndIdNumberFormats() {
        assertTrue(FormatValidator.checkPhoneNumValid("13800138000"))
        // Eleven digits are not enough on their own: a 2 after the leading 1 is refused.
        assertFalse(FormatValidator.checkPhoneNumValid("12800138000"))
        // Ten digits are refused.
        assertFalse(FormatValidator.checkPhoneNumValid("1380013800"))

        assertTrue(FormatValidator.checkEmailValid("player@example.com"))
        // An address with nothing after @ is refused.
        assertFalse(FormatValidator.checkEmailValid("player@"))

        // The GB 11643 sample number; its check code is X, and a wrong check code is refused.
        assertTrue(FormatValidator.checkIDNumberValid("11010519491231002X"))
        // The check code letter is accepted in lower case too.
        assertTrue(FormatValidator.checkIDNumberValid("11010519491231002x"))
        assertFalse(FormatValidator.checkIDNumberValid("110105194912310021"))
        // A 16-character number is refused.
        assertFalse(FormatValidator.checkIDNumberValid("1101051949123100"))
    }
}

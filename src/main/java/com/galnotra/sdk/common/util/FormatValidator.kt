package com.galnotra.sdk.common.util

import android.util.Patterns

object FormatValidator {

    private val PHONE_REGEX = Regex("^1[3-9]\\d{9}$")
    private val ID_REGEX = Regex("^\\d{17}[\\dXx]$")
    private val ID_WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val ID_CHECK_CHARS = "10X98765432"

    @JvmStatic
    fun checkEmailValid(email: CharSequence?): Boolean {
        return !email.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()
    }

    /**
     * A mainland China mobile number: 11 digits starting with 13 to 19.
     */
    @JvmStatic
    fun checkPhoneNumValid(phone: String?): Boolean {
        return phone != null && PHONE_REGEX.matches(phone)
    }

    /**
     * An 18-character resident ID number whose last character is the GB 11643 check code
     * (a weighted sum of the first 17 digits mod 11).
     */
    @JvmStatic
    fun checkIDNumberValid(id: String?): Boolean {
        if (id == null || !ID_REGEX.matches(id)) return false
        var sum = 0
        for (i in 0 until 17) {
            sum += (id[i] - '0') * ID_WEIGHTS[i]
        }
        return ID_CHECK_CHARS[sum % 11] == id[17].uppercaseChar()
    }
}

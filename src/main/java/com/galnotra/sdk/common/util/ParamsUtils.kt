package com.galnotra.sdk.common.util

object ParamsUtils {

    /**
     * Parses a decimal int; null, blank or malformed text gives 0.
     */
    @JvmStatic
    fun safeParseInteger(value: String?): Int = value?.trim()?.toIntOrNull() ?: 0

    /**
     * Parses a decimal long; null, blank or malformed text gives defValue.
     */
    @JvmStatic
    fun safeParseLong(value: String?, defValue: Long): Long = value?.trim()?.toLongOrNull() ?: defValue

    /** Characters allowed in a password besides letters and digits (lilith_sdk_abroad_special_characters_list). */
    private const val PASSWORD_SPECIALS = "!@#$%^&*()_+-=.,"

    /**
     * A password has 6 to 20 characters, each an ASCII letter, a digit or one of [PASSWORD_SPECIALS].
     */
    @JvmStatic
    fun isValidPassword(password: String?): Boolean =
        password != null && password.length in 6..20 &&
            password.all { it in 'a'..'z' || it in 'A'..'Z' || it in '0'..'9' || it in PASSWORD_SPECIALS }
}

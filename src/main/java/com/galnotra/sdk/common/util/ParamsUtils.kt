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
}

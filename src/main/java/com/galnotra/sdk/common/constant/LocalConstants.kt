package com.galnotra.sdk.common.constant

import java.util.Locale

object LocalConstants {

    /**
     * The "lang" request value for a locale: language and region joined by "-", e.g. "zh-CN",
     * or the language alone when the locale has no region.
     */
    @JvmStatic
    fun parseLocal(locale: Locale?): String {
        val l = locale ?: Locale.getDefault()
        return if (l.country.isNullOrEmpty()) l.language else "${l.language}-${l.country}"
    }
}

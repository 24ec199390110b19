package com.galnotra.sdk.common.util

import android.content.Context

/**
 * Encodes a personal value (such as a real name) before it goes into a request body.
 */
object ExtendParmsEncode {

    /** The value's UTF-8 bytes in Base64 (one line, '=' padding as '_'); empty when it fails. */
    @JvmStatic
    fun getEnCodeNumber(context: Context?, value: String): String = AppUtils.base64EncodeToString(value)
}

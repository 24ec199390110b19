package com.galnotra.sdk.common.error

import com.galnotra.sdk.base.config.SDKConfig

/**
 * Localized texts for server error codes, kept as string resources named
 * "lilith_sdk_server_err_<code>". A code without such a resource gives null.
 */
object ServerErrorMsg {
    private const val RES_PREFIX = "lilith_sdk_server_err_"

    @JvmStatic
    fun get(code: Int): String? {
        val context = SDKConfig.getContext() ?: return null
        val resId = context.resources.getIdentifier(RES_PREFIX + code, "string", context.packageName)
        return if (resId == 0) null else context.getString(resId)
    }
}

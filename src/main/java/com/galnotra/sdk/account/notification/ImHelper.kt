package com.galnotra.sdk.account.notification

import android.content.Context
import com.galnotra.sdk.base.config.SDKConfig

/**
 * Keeps the uid of the logged-in user for the chat (IM) module, which signs in with it.
 */
object ImHelper {
    private const val SP_NAME = "lilith_sdk_im"

    @JvmStatic
    fun saveUserInfoForIM(appUid: Long) {
        val context = SDKConfig.getContext() ?: return
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putLong("app_uid", appUid).apply()
    }
}

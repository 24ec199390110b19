package com.galnotra.sdk.common.util

import android.content.Context
import android.content.SharedPreferences
import com.galnotra.sdk.base.config.SDKConfig

/**
 * A preferences file opened on first use, so an instance can be made before the SDK has a context.
 */
open class LazySharedPreferences(private val spName: String) {

    val sharedPreferences: SharedPreferences by lazy {
        val context = checkNotNull(SDKConfig.getContext()) { "SDKConfig has no context yet" }
        context.getSharedPreferences(spName, Context.MODE_PRIVATE)
    }

    fun getString(key: String, defValue: String?): String? = sharedPreferences.getString(key, defValue)

    fun edit(): SharedPreferences.Editor = sharedPreferences.edit()
}

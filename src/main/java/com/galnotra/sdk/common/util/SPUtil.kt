/*
 * Reads and writes one private preferences file, looked up again from SDKConfig's context on every
 * call, so calls work as soon as a context exists.
 */
package com.galnotra.sdk.common.util

import android.content.Context
import android.content.SharedPreferences
import com.galnotra.sdk.base.config.SDKConfig

/**
 * SDK 的 SharedPreferences 读写；SDK 未初始化（没有 Context）时读返回默认值、写被忽略
 */
object SPUtil {
    private const val SP_NAME = "lilith_sdk_sp"

    private val sp: SharedPreferences?
        get() = SDKConfig.getContext()?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun contains(key: String): Boolean = sp?.contains(key) ?: false

    @JvmStatic
    fun getBoolean(key: String, defValue: Boolean): Boolean = sp?.getBoolean(key, defValue) ?: defValue

    @JvmStatic
    fun getInt(key: String, defValue: Int): Int = sp?.getInt(key, defValue) ?: defValue

    @JvmStatic
    fun getString(key: String, defValue: String?): String? = sp?.getString(key, defValue) ?: defValue

    /**
     * Booleans, ints, longs and floats keep their type; any other value is stored as its string.
     */
    @JvmStatic
    fun put(key: String, value: Any?) {
        // No context gives no editor, so nothing is written.
        val editor = sp?.edit() ?: return
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            // A null value removes the key, so later reads return their default.
            null -> editor.remove(key)
            else -> editor.putString(key, value.toString())
        }
        // apply updates memory at once and writes the file in the background.
        editor.apply()
    }
}

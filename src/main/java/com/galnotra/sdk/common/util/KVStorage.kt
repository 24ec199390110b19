/*
 * Keeps key-value data in a SharedPreferences file named by a fixed prefix plus the instance name,
 * and adds string entries that can expire. Writing an expiring entry stores the value together
 * with a second key holding the write time. Reading first checks that timestamp against the
 * caller's maximum age and deletes both keys when it is too old, so the read then returns the
 * default.
 */
package com.galnotra.sdk.common.util

import android.content.SharedPreferences

class KVStorage(val name: String) : LazySharedPreferences(SP_NAME_PREFIX + name) {

    companion object {

        /**
         * 默认实例
         */
        val DEFAULT by lazy { KVStorage("default") }

        /**
         * Unlike DEFAULT, this instance is built as soon as the companion object is initialized.
         */
        val CACHE: KVStorage = KVStorage("cache")

        /**
         * 普通kv的增加用于标记其是否过期的字段[String]尾缀
         */
        private const val UPDATED_AT = ".__updatedAt"

        /**
         * SP名字前缀
         */
        private const val SP_NAME_PREFIX = "com.galnotra.sdk.kv."
    }

    /**
     * 此方法可将String类型的值保存至本地，同时记录其更新时间[UPDATED_AT]
     *
     * @param key
     * @param value
     */
    fun putStringWithExpiration(key: String, value: String?) {
        // The value and its timestamp go into one editor, so both are applied together.
        sharedPreferences.edit().putString(key, value).putUpdateTime(key).apply()
    }

    /**
     * 此方法可获得String类型的值
     * 同时如果其过期将将其删除
     *
     * @param key String 键
     * @param defVal String 默认返回值
     * @param maxAgeMillis Long 最大缓存时长
     * @return String 无法获得值或其超时则返回默认值[defVal]
     */
    fun getStringWithExpiration(
        key: String,
        defVal: String?,
        maxAgeMillis: Long
    ): String? {
        // apply() updates the in-memory map at once, so an entry removed as expired already reads
        // as defVal here.
        return sharedPreferences.removeIfExpired(key, maxAgeMillis).getString(key, defVal)
    }

    private fun SharedPreferences.Editor.putUpdateTime(key: String): SharedPreferences.Editor =
        putLong("$key$UPDATED_AT", System.currentTimeMillis())

    private fun SharedPreferences.removeIfExpired(key: String, maxAgeMillis: Long): SharedPreferences = apply {
        val updatedAt: Long = getLong("$key$UPDATED_AT", -1)
        // A missing timestamp (-1) or a zero timestamp never expires; for example, updatedAt 1000
        // with maxAgeMillis 500 expires once the clock passes 1500.
        if (updatedAt > 0 && (updatedAt + maxAgeMillis) < System.currentTimeMillis()) {
            edit().remove(key).remove("$key$UPDATED_AT").apply()
        }
    }

}

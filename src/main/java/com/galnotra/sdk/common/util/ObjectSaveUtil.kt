package com.galnotra.sdk.common.util

import android.content.Context
import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * Keeps Serializable objects across app starts, serialized into a private preferences file.
 */
object ObjectSaveUtil {
    private const val TAG = "ObjectSaveUtil"
    private const val SP_NAME = "lilith_sdk_saved_objects"

    /**
     * Stores the object under key; a null object removes the key. Nothing is stored without a
     * context.
     */
    @JvmStatic
    fun saveObject(context: Context?, key: String, obj: Serializable?) {
        val sp = context?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE) ?: return
        if (obj == null) {
            sp.edit().remove(key).apply()
            return
        }
        try {
            val bytes = ByteArrayOutputStream().use { bos ->
                ObjectOutputStream(bos).use { it.writeObject(obj) }
                bos.toByteArray()
            }
            sp.edit().putString(key, Base64.encodeToString(bytes, Base64.NO_WRAP)).apply()
        } catch (e: Exception) {
            LLog.w(TAG, "saveObject $key failed", e)
        }
    }

    /**
     * The object stored under key, or null when there is none or it can no longer be read.
     */
    @JvmStatic
    fun readObject(context: Context?, key: String): Any? {
        val encoded = context?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)?.getString(key, null)
            ?: return null
        return try {
            ObjectInputStream(ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP))).use { it.readObject() }
        } catch (e: Exception) {
            LLog.w(TAG, "readObject $key failed", e)
            null
        }
    }
}

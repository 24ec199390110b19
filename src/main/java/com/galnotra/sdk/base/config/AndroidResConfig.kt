/*
 * Looks up typed values from the host app's Android resources by name, and reads asset text
 * through a shared AssetsResReader. The three typed overloads pass into the generic lookup. That
 * lookup maps the requested class to a resource type and resolves the name to an id in the app's
 * own package. It falls back to the default when the context or key is missing or no resource
 * matches.
 */
package com.galnotra.sdk.base.config

import android.content.Context
import android.content.res.Resources
import android.text.TextUtils

object AndroidResConfig {

	private var assetReader = AssetsResReader()

	@JvmStatic
	fun getConfigValue(
		context: Context?, key: String?, defaultVal: String?
	): String? {
		return getConfigValue(context, key, String::class.java, defaultVal)
	}

	@JvmStatic
	fun getConfigValue(
		context: Context?, key: String?, defaultVal: Boolean
	): Boolean? {
		return getConfigValue(context, key, Boolean::class.java, defaultVal)
	}

	@JvmStatic
	fun getConfigValue(
		context: Context?, key: String?, defaultVal: Int
	): Int? {
		return getConfigValue(context, key, Int::class.java, defaultVal)
	}

	@JvmStatic
	@Suppress("UNCHECKED_CAST")
	fun <T : Any?> getConfigValue(
		context: Context?, key: String?, clazz: Class<T>?, defaultVal: T?
	): T? {
		// An unsupported class throws before the null-context check, so a bad type fails even when
		// no context is given.
		val type: String? = getValueType(clazz)
		if (TextUtils.isEmpty(type)) {
			throw IllegalArgumentException("return type not valid...")
		}
		var result: T? = defaultVal
		if (context == null || TextUtils.isEmpty(key)) {
			return result
		}
		val resources = context.resources
		// getIdentifier returns 0 when no resource of that name and type exists, and then the
		// default is returned.
		val resId = resources.getIdentifier(key, type, context.packageName)
		if (resId > 0) {
			try {
				when (type) {
					"string" -> if (!TextUtils.isEmpty(resources.getString(resId))) {
						result = resources.getString(resId) as T
					}
					"bool" -> result = resources.getBoolean(resId) as T
					"integer" -> result = if (clazz == Long::class.javaPrimitiveType) resources.getInteger(resId).toLong() as T else resources.getInteger(resId) as T
					else -> {}
				}
			} catch (e: Resources.NotFoundException) {
				e.printStackTrace()
			}
		}
		return result
	}

	private fun <T : Any?> getValueType(clazz: Class<T>?): String? {
		var type: String? = null
		if (clazz != null) {
			if (clazz.isAssignableFrom(String::class.java)) {
				type = "string"
			} else if (clazz.isAssignableFrom(Integer.TYPE) || clazz.isAssignableFrom(Long::class.javaPrimitiveType)) {
				type = "integer"
			} else if (clazz.isAssignableFrom(Boolean::class.javaPrimitiveType)) {
				type = "bool"
			}
		}
		return type
	}

	@JvmStatic
	fun readContentFromAsset(context: Context, filePath: String): String? {
		return try {
			assetReader.readContentFromStream(context, filePath)
		} catch (e: Exception) {
			null
		}
	}
}

/*
 * Holds process-wide SDK settings in one singleton: the Application, caller-set flags, parsed
 * ParkConfig.json from assets, boolean resource values copied into a Bundle, and an
 * LLHConfiguration supplied later. init must run first, because until then getContext returns
 * null, ParkConfig is absent and the bundle is empty. In that state isPublication reports false
 * and isComplicanceMode reports UNKNOW. Setting a locale builds an override context that resource
 * lookups use ahead of the Application.
 */
package com.galnotra.sdk.base.config

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import com.galnotra.sdk.base.model.ComplicanceMode
import com.galnotra.sdk.base.model.ConfigParmsInfo
import com.galnotra.sdk.base.model.LLHConfiguration
import com.galnotra.sdk.base.model.LLHSDKEnvironment
import com.galnotra.sdk.common.constant.AreaCodeType
import com.galnotra.sdk.common.constant.ParkwayEnvType
import com.galnotra.sdk.common.constant.PublisherType
import org.json.JSONObject
import java.util.Locale

object SDKConfig {

	@Volatile
	private var _app: Application? = null

	val application: Application?
		get() = _app

	@Volatile
	private var _isWithoutUI: Boolean = false

	val isWithoutUI: Boolean
		get() = _isWithoutUI

	@Volatile
	var isShowCustomDialog = false

	@Volatile
	var isAudit = false

	@Volatile
	var isUseAdKit: Boolean = false

	@Volatile
	@set:JvmName("setIsEEA")
	var isEEA: Boolean = false

	@Volatile
	private var parkConfig: JSONObject? = null

	/**
	 * Setting the raw JSON also reparses it, so a blank or malformed value sets parkConfig to null
	 * and every ParkConfig read then falls back.
	 */
	var parkConfigJson: String? = null
		set(value) {
			field = value
			parkConfig = parseParkConfig(value)
		}

	@Volatile
	@get:JvmName("slsInfo")
	@set:JvmName("slsInfo")
	var slsInfo: String? = null

	@Volatile
	private var configuration = LLHConfiguration()

	@Volatile
	@get:JvmName("locale")
	var locale: Locale = Locale.getDefault()
		set(value) {
			field = value
			val config = Configuration()
			config.setLocale(value)
			// Before init _app is null, so the override context stays null, and init does not
			// rebuild it, so a locale set earlier is not applied.
			_overrideContext = _app?.createConfigurationContext(config)
		}
	@get:JvmName("storeRegion")
	var storeRegion: String? = ""

	fun init(application: Application, isWithoutUI: Boolean) {
		_app = application
		_isWithoutUI = isWithoutUI
		// Assigning through the property setter parses the JSON; a missing asset yields null and
		// leaves parkConfig null.
		parkConfigJson = AndroidResConfig.readContentFromAsset(application, "ParkConfig.json")
		// Runs after _app is set because the resource reads go through getContext.
		initConfigBundleFromAndroidRes()
	}

	private fun initConfigBundleFromAndroidRes() {
		for (key in arrayOf(
			"lilith_sdk_is_foreign",
			"lilith_sdk_switcher_pay_google"
		)) {
			// Each key is stored as false when the resource is absent or no context exists, since
			// getAndroidBoolRes defaults to false.
			writableConfigBundle.putBoolean(key, getAndroidBoolRes(key))
		}
	}

	private fun getAndroidBoolRes(key: String?, defValue: Boolean = false): Boolean {
		// The non-null assertion holds because the generic lookup returns the non-null default
		// whenever it finds nothing.
		return AndroidResConfig.getConfigValue(getContext(), key, defValue)!!
	}

	private fun getAndroidStringRes(key: String?, defValue: String = ""): String {
		return AndroidResConfig.getConfigValue(getContext(), key, defValue)!!
	}

	private fun getAndroidIntegerRes(key: String?, defValue: Int = -1): Int {
		return AndroidResConfig.getConfigValue(getContext(), key, defValue)!!
	}

	// ==================== ParkConfig 公开读取方法 ====================

	/**
	 * 直接从 ParkConfig 缓存读取字符串配置（null-safe，找不到 key 返回空字符串）
	 */
	fun getParkConfigString(key: String): String {
		// optString returns an empty string for a missing key and turns non-string values such as
		// numbers into their text.
		return parkConfig?.optString(key) ?: ""
	}

	/**
	 * 直接从 ParkConfig 缓存读取字符串列表配置。
	 * 返回 null 表示配置未加载、key 不存在或值不是数组；空字符串元素会被忽略。
	 */
	fun getParkConfigStringList(key: String): List<String>? {
		val config = parkConfig ?: return null
		if (!config.has(key)) return null
		val array = config.optJSONArray(key) ?: return null
		val result = ArrayList<String>(array.length())
		for (index in 0 until array.length()) {
			// Each element is converted to text, so ["a", "", 3] gives ["a", "3"].
			val value = array.optString(index)
			if (value.isNotEmpty()) {
				result.add(value)
			}
		}
		return result
	}

	private fun parseParkConfig(content: String?): JSONObject? {
		if (content.isNullOrBlank()) return null
		return try {
			JSONObject(content)
		} catch (_: Exception) {
			null
		}
	}

	@Volatile
	private var _overrideContext: Context? = null

	fun getContext(): Context? {
		return _overrideContext ?: _app
	}

	fun isDebug(): Boolean {
		return SDKConfig.configParams.isSDKDebug
	}

	fun getCurrentParkwayEnv(): ParkwayEnvType {
		return ParkwayEnvType.fromParkwayEnv(SDKConfig.configParams.parkwayEnv)
	}

	fun isPublication(): Boolean {
		if (getContext() == null) return false
		return parkConfig?.optBoolean("park_compliance_mode", false) ?: false
	}

	fun isComplicanceMode(): ComplicanceMode {
		if (getContext() == null) return ComplicanceMode.UNKNOW
		if (!isPublication()) return ComplicanceMode.UNKNOW
		// Only these three region strings map to a mode; any other value, including the empty
		// string for a missing key, gives UNKNOW.
		return when (parkConfig?.optString("park_game_publish_region")) {
			"mainland" -> ComplicanceMode.DOMESTIC
			"taiwan" -> ComplicanceMode.TAIWAN
			"vietnam" -> ComplicanceMode.VIETNAM
			else -> ComplicanceMode.UNKNOW
		}
	}


	fun getLlhSDKEnvironment(): LLHSDKEnvironment {
		return configuration.llHSDKEnvironment
	}

	fun isForeign(): Boolean {
		return getAndroidBoolRes("lilith_sdk_is_foreign")
	}

	fun isFarlight(): Boolean {
		return this.getPublisher() == PublisherType.TYPE_FARLIGHT
	}

	fun getEnvId(): String {
		return configuration.envId
	}

	fun getPublisher(): PublisherType {
		// A null publisher falls back to TYPE_LILITH here, as a null area falls back to
		// TYPE_ABROAD in getArea.
		return configuration.publisherType ?: PublisherType.TYPE_LILITH
	}

	fun getArea(): AreaCodeType {
		return configuration.areaCodeType ?: AreaCodeType.TYPE_ABROAD
	}

	fun isVietnam(): Boolean {
		// Requires both the configured area and the is-foreign resource flag.
		return getArea() == AreaCodeType.TYPE_VIETNAM && isForeign()
	}

	/**
	 * sdk config bundle
	 * 保存从本地 Android 资源读取的配置
	 */
	val writableConfigBundle = Bundle()

	/**
	 * Returns a shallow copy, so callers changing it do not alter writableConfigBundle.
	 */
	fun getReadOnlyConfigBundle(): Bundle = Bundle(writableConfigBundle)

	fun hasParkConfig(): Boolean = parkConfig != null

	/**
	 * config params
	 */
	@get:JvmName("configParams")
	val configParams: ConfigParmsInfo = ConfigParmsInfo()

	fun initConfiguration(configuration: LLHConfiguration) {
		// Replaces the whole configuration; until called, the getters read a default-constructed
		// LLHConfiguration.
		this.configuration = configuration
	}

	// The callers read these both in the property form and in the getter form.
	val context: Context? @JvmName("context") get() = getContext()
	val isForeign: Boolean @JvmName("foreign") get() = isForeign()
	val isPublication: Boolean @JvmName("publication") get() = isPublication()
	val isDebug: Boolean @JvmName("debug") get() = isDebug()
	val isVietnam: Boolean @JvmName("vietnam") get() = isVietnam()
	val isFarlight: Boolean @JvmName("farlight") get() = isFarlight()
	val isComplicanceMode: ComplicanceMode @JvmName("complicanceMode") get() = isComplicanceMode()
	val readOnlyConfigBundle: Bundle @JvmName("readOnlyConfigBundle") get() = getReadOnlyConfigBundle()
	val publisher: PublisherType @JvmName("publisher") get() = getPublisher()
	val area: AreaCodeType @JvmName("area") get() = getArea()
	val envId: String @JvmName("envId") get() = getEnvId()
	val currentParkwayEnv: ParkwayEnvType @JvmName("currentParkwayEnv") get() = getCurrentParkwayEnv()
	fun getConfigParams(): ConfigParmsInfo = configParams
	fun getLocale(): Locale = locale
	fun getStoreRegion(): String? = storeRegion
	fun getSlsInfo(): String? = slsInfo
	fun setSlsInfo(value: String?) { slsInfo = value }
	fun setEEA(value: Boolean) { isEEA = value }
}

package com.galnotra.sdk.base.handler

import android.content.Context
import android.os.Build
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.network.RequestParamsWrapper
import com.galnotra.sdk.common.constant.LocalConstants
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.ParamsUtils

/**
 * Builds the common request parameters of the SDK server calls: app, build and device fields.
 * The SDK runtime sets it on HttpsEngine when it is created.
 */
class RealRequestParamsWrapper(context: Context) : RequestParamsWrapper {

    private val appContext: Context = context.applicationContext ?: context

    override fun getCommonParams(): Map<String, Any> {
        return wrapJsonRequestParams(null)
    }

    /**
     * Every value is flattened with toString. The caller's params win over the common ones.
     */
    override fun wrapRequestParams(params: Map<String, String>?): Map<String, String> {
        val map: MutableMap<String, String> = HashMap()
        wrapJsonRequestParams(params).forEach { map[it.key] = it.value.toString() }
        return map
    }

    private fun wrapJsonRequestParams(params: Map<String, String>?): Map<String, Any> {
        val map = HashMap<String, Any>()
        // Each field is read on its own, so one that fails leaves the others in place.
        fun put(key: String, value: () -> Any?) {
            try {
                value()?.let { map[key] = it }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val configParams = SDKConfig.getConfigParams()
        put("os_type") { "android" }
        put("os_version") { Build.VERSION.RELEASE ?: "" }
        put("device_brand") { DeviceUtils.replaceChar(Build.BRAND) }
        put("device_model") { DeviceUtils.replaceChar(Build.MODEL) }
        put("env_id") { SDKConfig.getEnvId() }
        put("app_version") { AppUtils.getVersionName(appContext) ?: "" }
        put("sdk_version") { AppUtils.getSDKVersionName(appContext) ?: "" }
        put("lilith_language") { DeviceUtils.getLilithLanguageCode(SDKConfig.getLocale()) }
        // An id that fails to parse becomes 0.
        put("app_id") { ParamsUtils.safeParseLong(configParams.appId, 0) }
        put("game_id") { ParamsUtils.safeParseLong(configParams.gameId, 0) }
        put("channel_id") { configParams.channelId }
        put("pack_name") { configParams.packName }
        put("sdk_session_id") { DeviceUtils.getAliLogSessionId() }
        put("android_id") { DeviceUtils.getAndroidId(appContext) }
        put("device_abi") { DeviceUtils.retrieveDeviceAbi() }
        put("real_package_name") { appContext.packageName ?: "" }
        // getCommonParams passes null, so its result never contains lang.
        if (params != null && !params.containsKey("lang")) {
            put("lang") { LocalConstants.parseLocal(SDKConfig.getLocale()) }
        }
        params?.forEach { (key, value) -> map[key] = value }
        return map
    }
}

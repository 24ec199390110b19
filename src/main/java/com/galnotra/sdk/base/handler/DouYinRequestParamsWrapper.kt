/*
 * Builds the shared request parameter set for the DouYin cloud platform by copying any
 * caller-supplied params and layering device, app, config, session and user fields on top. Both
 * public entry points funnel into wrapJsonRequestParams: getCommonParams returns its typed values,
 * while wrapRequestParams converts each value to a String. Fixed keys overwrite caller entries
 * with the same name, except lang, app_uid, app_token and is_simulator, which keep caller values.
 */
package com.galnotra.sdk.base.handler

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.douyin.DouYinManager
import com.galnotra.sdk.base.network.RequestParamsWrapper
import com.galnotra.sdk.common.constant.LocalConstants
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.ParamsUtils
import com.galnotra.sdk.report.LLHReport
import org.json.JSONObject

class DouYinRequestParamsWrapper(context: Context) : RequestParamsWrapper {
    override fun getCommonParams(): Map<String, Any> {
        // Passing null means "lang" is never added here, and app_uid, app_token and is_simulator
        // are filled from the current user and device check whenever available.
        return wrapJsonRequestParams(null)
    }


    override fun wrapRequestParams(params: Map<String, String>): Map<String, String> {
        val stringObjectMap = wrapJsonRequestParams(params)
        val map: MutableMap<String, String> = HashMap()
        // Values become strings via toString, so a Long app_id of 0 turns into "0" and the
        // is_simulator Boolean into "true" or "false".
        stringObjectMap.forEach {
            map[it.key] = it.value.toString()
        }
        return map
    }

    private fun wrapJsonRequestParams(params: Map<String, String>?): Map<String, Any> {
        // Copies the caller map rather than mutating it, so the caller's params stay unchanged.
        val map: HashMap<String, Any> = params?.let { HashMap<String, Any>(it) } ?: HashMap()
        try {
            val localDeviceInfo = JSONObject()
            localDeviceInfo.put("idfa", LLHReport.cloudDeviceInfo.optString("idfa", ""))
            localDeviceInfo.put("android_id", LLHReport.cloudDeviceInfo.optString("android_id", ""))
            localDeviceInfo.put("os_type", LLHReport.cloudDeviceInfo.optString("os_type", "android").lowercase())
            map["local_device_info"] = localDeviceInfo.toString()

            map["cloud_platform"] = "douyin"
            // Brand, model and OS version are sent only when DouYinManager reports no cloud device
            // info; otherwise each is an empty string.
            map["device_brand"] = if (DouYinManager.getCloudDeviceInfo() == null) DeviceUtils.replaceChar(Build.BRAND) else ""
            map["device_model"] = if (DouYinManager.getCloudDeviceInfo() == null) DeviceUtils.getDeviceModel() else ""
            map["os_version"] = if (DouYinManager.getCloudDeviceInfo() == null) DeviceUtils.getOSVersion() else ""
            map["os_type"] = "android"
            map["env_id"] = SDKConfig.getEnvId()
            map["app_version"] = AppUtils.getVersionName(SDKConfig.context) ?: ""
            map["sdk_version"] = AppUtils.getSDKVersionName(SDKConfig.context) ?: ""
            map["lilith_language"] = DeviceUtils.getLilithLanguageCode(SDKConfig.getLocale())
            // app_id and game_id are stored as Long values parsed from the config strings, with 0
            // given as the default.
            map["app_id"] = ParamsUtils.safeParseLong(SDKConfig.getConfigParams().appId, 0)
            map["game_id"] = ParamsUtils.safeParseLong(SDKConfig.getConfigParams().gameId, 0)
            map["channel_id"] = SDKConfig.getConfigParams().channelId
            map["pack_name"] = SDKConfig.getConfigParams().packName
            map["sdk_session_id"] = LilithSDK.getInstance().getLogSessionId()
            map["android_id"] = DeviceUtils.getAndroidId(SDKConfig.context)
            map["device_abi"] = DeviceUtils.retrieveDeviceAbi() ?: ""
            map["real_package_name"] = SDKConfig.context?.packageName ?: ""

            if (params != null && !params.containsKey("lang"))
                map["lang"] = LocalConstants.parseLocal(SDKConfig.getLocale())
            UserManager.getInstance().currentUser?.let {
                // TextUtils.isEmpty treats null as empty, so with null params or a blank caller
                // value the current user's uid and token are used; with no current user, neither
                // key is added.
                if (TextUtils.isEmpty(params?.get("app_uid"))) {
                    map["app_uid"] = it.appUid
                }
                if (TextUtils.isEmpty(params?.get("app_token"))) {
                    map["app_token"] = it.appToken
                }
            }
            if (!map.containsKey("is_simulator")) {
                map["is_simulator"] = DeviceUtils.isEmulatorByDeviceCheck
            }
        } catch (e: Exception) {
            // An exception stops filling the remaining keys, and the partly filled map is still
            // returned.
            e.printStackTrace()
        }
        return map
    }
}

/*
 * Builds the parameter map for the sLS init request and signs a fixed subset of it.
 * buildInitParams gathers app, device and session values and, if the agreement is confirmed,
 * merges the HTTP common params. It passes the same values to getSignString, which hands the JSON
 * text from buildSignSource to LLHCrypto and turns any failed result into an empty signature.
 */
package com.galnotra.sdk.base.sls

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.crypto.LLHCrypto
import com.galnotra.sdk.base.model.LLHSDKEnvironment
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import org.json.JSONException
import org.json.JSONObject

/**
 * sLS 接口请求参数构造 + 签名生成工具。
 */
object SlsTokenParamsHelper {
    private const val TAG = "SlsTokenParamsHelper"
    private const val KEY_TIMESTAMP = "sdk_timestamp"
    private const val KEY_IS_PROD = "is_prod"

    /**
     * 构建 sLS SDK 初始化参数。
     *
     * @param status             sLS 状态，使用其 value 作为上传数值
     * @param agreementConfirmed 协议是否已确认，已确认时附带公共请求参数
     * @throws JSONException 签名构造写入异常时抛出
     */
    @Throws(JSONException::class)
    fun buildInitParams(
        status: SlsStatus,
        agreementConfirmed: Boolean
    ): HashMap<String?, Any?> {
        val context = SDKConfig.getContext()
        val installID = AppUtils.getInstallId()
        val slsStatus: String = status.value.toString()
        val sdkVersion = AppUtils.getSDKVersionName(context) ?: ""
        val appVersion = AppUtils.getVersionName(context) ?: ""
        val sdkSessionID = DeviceUtils.getAliLogSessionId()
        // Seconds since the epoch by integer division, e.g. 12345678 ms becomes 12345; the same
        // Long goes into both the string param and the sign source.
        val sdkTimstamp = System.currentTimeMillis() / 1000
        val params = HashMap<String?, Any?>()

        // 协议未确认时不附带公共请求参数
        if (agreementConfirmed) {
            val commonParams: MutableMap<String?, Any?> =
                HttpsEngine.getInstance().requestParamsWrapper.commonParams
            // Common params go in first, so any key put below overwrites a common param of the
            // same name.
            params.putAll(commonParams)
        }
        params.put("os_type", "android")
        params.put("sign_version", "2")
        params.put("sdk_version", sdkVersion)
        params.put("install_id", installID)
        params.put("sdk_session_id", sdkSessionID)
        params.put("app_version", appVersion)
        params.put("sls_status", slsStatus)
        val sdkTimestampStr = sdkTimstamp.toString()
        params.put(KEY_TIMESTAMP, sdkTimestampStr)

        // 环境标记
        params.put("env_id", SDKConfig.getEnvId())

        // 包名
        val packName = if (context != null) context.packageName ?: "" else ""
        params.put("pack_name", packName)

        // OS 版本
        params.put("os_version", DeviceUtils.OSVersion)

        // The signature covers only the fields in buildSignSource plus the timestamp and is_prod;
        // common params are not signed, and is_prod appears only in the sign source, not in this
        // map.
        val signature = getSignString(
            sdkVersion, appVersion, installID, sdkSessionID, slsStatus, sdkTimstamp
        )
        params.put("sdk_signature", signature)
        return params
    }

    /**
     * 生成签名字符串，签名失败时返回空串。
     */
    @Throws(JSONException::class)
    internal fun getSignString(
        sdkVersion: String,
        appVersion: String,
        installId: String,
        sdkSessionId: String,
        slsStatus: String,
        timestamp: Long
    ): String {
        val signSource = buildSignSource(
            sdkVersion, appVersion, installId, sdkSessionId, slsStatus, timestamp
        )
        LLog.d(TAG, "signSource: $signSource")
        val result = LLHCrypto.generateCryptoSignature(signSource)
        LLog.d(TAG, "result: $result")
        val signature = if (result != null) result.signature else null

        // A null result, a null or non-zero code, or a null or empty signature all count as
        // failure.
        if (result == null || result.code == null || (result.code != 0) || signature.isNullOrEmpty()) {
            LLog.w(
                TAG,
                "sign failed, fall back to no-sign: code=" + (if (result != null) result.code else "null") + ", msg=" + (if (result != null) result.msg else null)
            )
            // An empty string is returned instead of throwing, so buildInitParams still sends the
            // request with an empty sdk_signature.
            return ""
        }
        return signature
    }

    /**
     * 构造待签名的 JSON 串：按字典序升序（依据 charCode）拼装。
     */
    @Throws(JSONException::class)
    internal fun buildSignSource(
        sdkVersion: String,
        appVersion: String,
        installId: String,
        sdkSessionId: String,
        slsStatus: String,
        timestamp: Long
    ): String {
        // 纳入签名字段：env_id, pack_name, os_version
        val envId = SDKConfig.getEnvId() ?: ""
        // Env id, package name and OS version are read again here rather than passed in, with null
        // turned into an empty string.
        val packName = SDKConfig.getContext()?.packageName ?: ""
        val osVersion = DeviceUtils.OSVersion ?: ""

        val tempParamMap: Map<String, String?> = mapOf(
            "os_type" to "android",
            "sdk_version" to sdkVersion,
            "app_version" to appVersion,
            "install_id" to installId,
            "sdk_session_id" to sdkSessionId,
            "sls_status" to slsStatus,
            "sign_version" to "2",
            "env_id" to envId,
            "pack_name" to packName,
            "os_version" to osVersion
        )

        val signParams = JSONObject()
        // Keys are inserted in sorted String order: app_version, env_id, install_id, os_type,
        // os_version, pack_name, sdk_session_id, sdk_version, sign_version, sls_status.
        for (key in tempParamMap.keys.sorted()) {
            signParams.put(key, tempParamMap[key] ?: "")
        }
        // Timestamp and is_prod are put after the sorted loop, so they follow the ten sorted keys;
        // here the timestamp is a JSON number, not the string used in the request map.
        signParams.put(KEY_TIMESTAMP, timestamp)
        // is_prod
        val prod = SDKConfig.getLlhSDKEnvironment() === LLHSDKEnvironment.PRODUCTION
        signParams.put(KEY_IS_PROD, prod)
        return signParams.toString()
    }
}

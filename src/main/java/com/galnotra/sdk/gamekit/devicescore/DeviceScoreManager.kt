/*
 * Fetches a device score JSON object from the SDK server and caches it in KVStorage for one day.
 * getDeviceScore reads the cache unless told to refresh. Otherwise it posts the common request
 * parameters plus board, hardware, GPU and SoC identifiers to the first configured host, checks
 * the reply in stages and stores the returned data object. getDeviceScoreAsync runs the same
 * suspend path as a Task, with its callback wrapped for the main thread.
 */
package com.galnotra.sdk.gamekit.devicescore

import android.os.Build
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.KVStorage
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.launchAsTask
import com.galnotra.sdk.core.async.onMainThread
import com.galnotra.sdk.httpkit.OkHttpDefaults
import com.galnotra.sdk.httpkit.executeAsync
import com.galnotra.sdk.logalihelper.utils.SystemProps
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.GlobalScope
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * 设备分数管理器
 *
 * 异步语义约定：
 * - 协程：[getDeviceScore]
 * - 回调：[getDeviceScoreAsync]，仅在主线程回调。
 */
object DeviceScoreManager {

    private const val TAG = "DeviceScoreManager"
    private const val DEVICE_SCORE_API_PATH = "/device_score/api/v1/android_score"
    private const val DEVICE_SCORE_CACHE_KEY = "device_score.v1"
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, so a cached score older than one day is ignored.
     */
    private const val MAX_CACHE_AGE_MILLIS = 24L * 60L * 60L * 1000L

    /**
     * Built on first access, so a cache hit never creates the client.
     */
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpDefaults.sdkServerClient()
    }

    /**
     * 获取设备分数信息（挂起函数）。
     *
     * @param forceRefresh true 时强制走网络刷新，并回写缓存；false 优先使用缓存。
     */
    suspend fun getDeviceScore(forceRefresh: Boolean): JSONObject {
        // A missing, expired or unparsable cache entry yields null and falls through to the
        // network.
        if (!forceRefresh) {
            getValidCacheOrNull()?.let { return it }
        }
        // The cache is written only after the server call returns; an exception propagates and
        // leaves the stored entry untouched, while a forced refresh still overwrites it.
        return getDeviceScoreFromServer().also(::putCache)
    }

    /**
     * 异步获取设备分数；回调只在主线程触发。
     * 语义：callback 非 null，返回 Task；区别于协程版 [getDeviceScore]（直接挂起并返回 JSONObject）。
     *
     * @param callback 在主线程接收结果或异常；非 null
     * @return Task
     */
    fun getDeviceScoreAsync(
        forceRefresh: Boolean = false,
        callback: ResultCallback<JSONObject, Unit>
    ): Task = launchAsTask(
        scope = GlobalScope,
        name = "getDeviceScore",
        callback = callback.onMainThread(),
        block = { getDeviceScore(forceRefresh) }
    )

    private suspend fun getDeviceScoreFromServer(): JSONObject {
        // Starts from the SDK's common request parameters, wrapped into an empty insertion-ordered
        // map, and adds the device identifiers below.
        val requestParams = HttpsEngine.getInstance().requestParamsWrapper.wrapRequestParams(LinkedHashMap())
        val requestData = JSONObject(requestParams)
        requestData.put("product_board", Build.BOARD)
        requestData.put("board_platform", SystemProps.boardPlatform)
        requestData.put("hardware", Build.HARDWARE)
        requestData.put("boot_hardware", SystemProps.bootHardware)
        requestData.put("gpu_model", AppUtils.getGPUInfo())
        requestData.put("soc_model", SystemProps.socModel)

        requestData.put("hardware_chipname", SystemProps.chipName)
        requestData.put("cy_hardware", SystemProps.cyHardware)

        requestData.put("boot_hardware_platform", SystemProps.bootHardwarePlatform)
        requestData.put("product_vendor_model", SystemProps.vendorModel)
        requestData.put("mediatek_platform", SystemProps.mediaTekPlatform)
        requestData.put("vendor_mediatek_platform", SystemProps.vendorMediaTekPlatform)
        requestData.put("product_model", SystemProps.productModel)

        val requestBody = requestData.toString()
        val baseUrl = getEndpoint().toHttpUrl()
        val url = baseUrl.resolve(DEVICE_SCORE_API_PATH)!!
        val requestBodyObj = requestBody.toRequestBody("application/json".toMediaTypeOrNull())
        // Each request carries a fresh UUID with its hyphens stripped, 32 hex characters, as
        // X-Request-ID.
        val request = Request.Builder()
            .url(url)
            .post(requestBodyObj)
            .header("X-Request-ID", UUID.randomUUID().toString().replace("-", ""))
            .build()

        LLog.i(TAG, "getDeviceScoreFromServer url=$url requestData=$requestData")
        val response = okHttpClient.newCall(request).executeAsync()
        // Checks run in order: HTTP status, JSON parse, business code, data object; each failure
        // becomes an IOException, and use closes the response on every path.
        return response.use {
            if (!response.isSuccessful) {
                throw IOException("request failed: ${response.code}")
            }

            val responseBody = response.body?.string().orEmpty()
            val root = try {
                JSONObject(responseBody)
            } catch (error: Exception) {
                throw IOException("parse result failed: ${error.message}")
            }

            // optInt returns 0 when code is absent, so a body without it is accepted.
            val code = root.optInt("code")
            if (code != 0) {
                val msg = root.optString("msg")
                throw IOException("response error: $code, $msg")
            }

            root.optJSONObject("data") ?: throw IOException("no data")
        }
    }

    private fun getEndpoint(): String {
        // Only the first entry of sdkHostList is used; an empty list or blank entry throws before
        // any request is built.
        val sdkUrl = SDKConfig.configParams.sdkHostList.getOrNull(0)

        if (sdkUrl.isNullOrBlank()) {
            throw IllegalStateException("deviceScoreUrl is blank")
        }
        return sdkUrl
    }

    private fun getValidCacheOrNull(): JSONObject? {
        val cachedJson = KVStorage.CACHE.getStringWithExpiration(
            DEVICE_SCORE_CACHE_KEY,
            null,
            MAX_CACHE_AGE_MILLIS
        ) ?: return null
        // A stored value that is not valid JSON is treated as a miss rather than an error.
        return runCatching { JSONObject(cachedJson) }.getOrNull()
    }

    private fun putCache(data: JSONObject?) {
        KVStorage.CACHE.putStringWithExpiration(
            DEVICE_SCORE_CACHE_KEY,
            data?.toString()
        )
    }
}

/*
 * Sends one tracking event's parameters to a remote pre-test endpoint and turns the reply into a
 * pass/fail ValidationResult. validate drives the whole path: it resolves a game id, has
 * buildPretestRequest wrap the data into JSON, posts it through executePretestRequest, and hands
 * the parsed reply to parsePretestResponse. executePretestRequest posts synchronously through a
 * shared, lazily built OkHttp client. The raw reply is then logged twice, as a boxed block from
 * formatLogOutput and as one INFO line. Any failure after the game-id check raises a Toast on the
 * main thread. The object keeps no per-call state; all calls share the Gson instance and the
 * client.
 */
package com.galnotra.sdk.track.sls

import android.util.Log
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.constant.ParkwayEnvType
import com.galnotra.sdk.common.constant.PublisherType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * SLS 预检查测试管理器
 * 统一管理 SLS 日志的参数校验、预检查调用
 */
object SlsPretestManager {
    private const val TAG = "SlsPretest"
    /**
     * Applied separately to the connect, write and read phases, so one call has no single overall
     * 10 s limit.
     */
    private const val TIMEOUT_MILLIS = 10000L  // 固定 10 秒超时
    
    private val gson = Gson()
    
    /**
     * OkHttpClient 实例，复用连接池
     */
    private val okHttpClient: OkHttpClient by lazy {
        // Built on the first request, so the client is only created once a pre-test call is
        // actually made.
        OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
            .readTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
            .writeTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
            .build()
    }
    
    /**
     * 校验结果数据类
     */
    data class ValidationResult(
        val passed: Boolean,
        val errorMessage: String?
    )
    
    /**
     * 获取预检查接口完整URL
     * 
     * URL 格式: https://{host}/log_plat/data_quality/v1/pre_test_with_data/{game_id}/
     *
     * @param gameId 游戏ID
     */
    private fun getPretestUrl(gameId: String): String {
        /**
         * Any environment other than PROD counts as test, so every non-PROD value routes to a test
         * host.
         */
        val isTest = SDKConfig.currentParkwayEnv != ParkwayEnvType.PROD
        val isFarlight = SDKConfig.publisher == PublisherType.TYPE_FARLIGHT
        
        /**
         * The two flags choose among four hosts, one for each combination of test or production
         * and publisher type; the else branch is production with any publisher other than
         * TYPE_FARLIGHT.
         */
        val host = when {
            isTest && isFarlight -> "https://test-logmanager.farlightgames.com"
            isTest && !isFarlight -> "https://test-logmanager.lilith.sh"
            !isTest && isFarlight -> "https://logmanager.farlightgames.com"
            else -> "https://logmanager.lilith.sh"
        }
        
        /**
         * The game id becomes a path segment and the trailing slash is kept; gameId "123" gives
         * host + /log_plat/data_quality/v1/pre_test_with_data/123/.
         */
        return "$host/log_plat/data_quality/v1/pre_test_with_data/$gameId/"
    }
    
    /**
     * 构建 SLS 预检查请求体
     * 
     * 请求格式:
     * {
     *   "sdk_env_id": envId,
     *   "datas": {
     *     "log_type": logType,
     *     "event_time": ...,  // UTC+0 时间
     *     业务参数...
     *   }
     * }
     *
     * @param logType 日志类型
     * @param data 业务参数
     * @return 请求体 JSON 字符串
     */
    private fun buildPretestRequest(
        logType: String,
        data: HashMap<String, String>
    ): String {
        val requestJson = JsonObject()
        
        // envId is read from SDKConfig at call time, not from the caller's data.
        requestJson.addProperty("sdk_env_id", SDKConfig.envId)
        
        val datasJson = JsonObject()
        datasJson.addProperty("log_type", logType)
        
        // 如果没有event_time，生成UTC+0时间
        if (!data.containsKey("event_time")) {
            // A new formatter is made per call, so concurrent validate calls never share a
            // SimpleDateFormat, which is not thread-safe; Locale.US keeps the digits ASCII and the
            // time is the device clock in UTC.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")
            val eventTime = dateFormat.format(Date())
            datasJson.addProperty("event_time", eventTime)
        }
        
        // 添加其他参数
        for ((key, value) in data) {
            datasJson.addProperty(key, value)
        }
        
        requestJson.add("datas", datasJson)
        return gson.toJson(requestJson)
    }
    
    /**
     * 执行 SLS 预检查请求
     * 
     * @param gameId 游戏ID
     * @param requestBody 请求体 JSON 字符串
     * @return 响应 JSON 对象，失败时返回 null
     */
    private fun executePretestRequest(gameId: String, requestBody: String): JsonObject? {
        // Any exception, including timeouts and connection errors, is logged and becomes null,
        // which parsePretestResponse reports as a failed or timed-out call.
        return try {
            val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
            val body = RequestBody.create(mediaType, requestBody)
            
            // 动态构建 API 地址：/log_plat/data_quality/v1/pre_test_with_data/{game_id}/
            val url = getPretestUrl(gameId)
            
            val request = Request.Builder()
                .url(url)
                .post(body)
                .build()
            // execute() blocks the calling thread until a reply arrives or a timeout fires, so
            // validate blocks its caller too; on Android's main thread the call throws and ends in
            // the catch below.
            val response = okHttpClient.newCall(request).execute()
            
            if (response.isSuccessful) {
                // string() reads and closes the body; a missing or empty body gives null, just
                // like a failed call.
                val responseBody = response.body?.string()
                if (responseBody.isNullOrEmpty()) {
                    LLog.e(TAG, "Pre-test response body is empty")
                    null
                } else {
                    LLog.d(TAG, "Pre-test response body: $responseBody")
                    // A body that is not a JSON object throws here and ends in the catch as null.
                    val jsonObject = gson.fromJson(responseBody, JsonObject::class.java)
                    jsonObject
                }
            } else {
                // Non-2xx codes are logged with the URL and give null without the body being read.
                LLog.e(TAG, "Pre-test request failed: url: $url, code=${response.code}")
                response.close()
                null
            }
            
        } catch (e: Exception) {
            LLog.e(TAG, "Pre-test request exception: ${e.message}", e)
            null
        }
    }
    
    /**
     * 解析预检查响应
     * 
     * 响应格式:
     * {
     *   "ldqa_detailed_result": { "core_field_failed": true/false, ... },
     *   ...
     * }
     * 
     * 或者当返回 error 时:
     * {
     *   "error": "...",
     *   ...
     * }
     * 
     * @param response 响应 JSON 对象
     * @return 校验结果
     */
    private fun parsePretestResponse(response: JsonObject?): ValidationResult {
        // 响应为空或解析失败
        if (response == null) {
            return ValidationResult(passed = false, errorMessage = "pre_test调用失败或超时")
        }
        
        // 检查是否有 error 字段，有则表示参数校验失败
        val errorField = response["error"]
        // An error key with any non-null value takes precedence over ldqa_detailed_result.
        // asString throws on an object or array value, and validate's catch turns that into a 校验异常
        // result.
        if (errorField != null && !errorField.isJsonNull) {
            val errorMsg = errorField.asString
            return ValidationResult(passed = false, errorMessage = "参数校验失败: $errorMsg")
        }
        
        // 解析 ldqa_detailed_result 字段
        val ldqaDetailedResult = response.getAsJsonObject("ldqa_detailed_result")
        // getAsJsonObject gives null only when the key is absent; a JSON null or a non-object
        // value makes it throw a ClassCastException, which ends in validate's catch.
        if (ldqaDetailedResult == null) {
            return ValidationResult(passed = false, errorMessage = "ldqa_detailed_result字段不存在或为null")
        }
        
        // 从 ldqa_detailed_result 中提取 core_field_failed
        val coreFieldFailed = ldqaDetailedResult.get("core_field_failed")?.asBoolean ?: true  // 默认失败
        
        // A missing core_field_failed counts as failed, so only an explicit false passes.
        // {"ldqa_detailed_result":{"core_field_failed":false}} gives passed=true, while
        // {"ldqa_detailed_result":{}} gives 核心字段校验失败.
        return if (coreFieldFailed == false) {
            // 核心字段校验通过
            ValidationResult(passed = true, errorMessage = null)
        } else {
            // 核心字段校验失败
            ValidationResult(passed = false, errorMessage = "核心字段校验失败")
        }
    }
    
    /**
     * SLS 预检查校验入口方法
     * 
     * 流程：
     * 1. 从data中获取game_id，没有则使用SDKConfig中的值
     * 2. 构建请求体：{"sdk_env_id": envId, "datas": {log_type, event_time, 业务参数...}}
     * 3. 发起SLS预检查请求：/log_plat/data_quality/v1/pre_test_with_data/{game_id}/
     * 4. 解析响应：提取ldqa_detailed_result中的core_field_failed字段
     * 5. 构造结果：passed = !core_field_failed
     *
     * @param sdkContext SDK上下文，用于弹出Toast提示
     * @param logType 日志类型
     * @param data 业务参数（使用HashMap以便java侧构建）
     * @return 校验结果：包含是否通过及错误信息
     */
    fun validate(
        sdkContext: SDKContext,
        logType: String,
        data: HashMap<String, String>
    ): ValidationResult {
        try {
            // Step 1: 从data中获取game_id
            // 优先使用 data 中的 "game_id" 字段，如果没有则使用 SDKConfig 中的值
            var gameId = data["game_id"]
            // Only an absent key falls back to the configured game id; a present but empty game_id
            // is kept and rejected below.
            if (gameId == null) {
                gameId = SDKConfig.configParams.gameId ?: ""
            }
            
            // This rejection returns before any request is built and shows no Toast, unlike the
            // later failure paths.
            if (gameId!!.isEmpty()) {
                Log.e(TAG, "game_id is required for pre_test")
                return ValidationResult(passed = false, errorMessage = "game_id is required for pre_test")
            }
            
            // Step 2: 构建预检查请求体
            // {"sdk_env_id": envId, "datas": {log_type, event_time, 业务参数...}}
            val requestBody = buildPretestRequest(logType, data)
            Log.d(TAG, "Pre-test request for $logType (game_id=$gameId): $requestBody")
        
            // Step 3: 发起 SLS 预检查请求，使用game_id构建地址
            // URL: /log_plat/data_quality/v1/pre_test_with_data/{game_id}/
            val pretestResponse = executePretestRequest(gameId, requestBody)
        
            // Step 4: 解析预检查响应，提取 core_field_failed
            val result = parsePretestResponse(pretestResponse)

            // Step 5: 输出 SLS 预检查返回结果
            val violationResults = pretestResponse?.get("violation_results")?.let { element ->
                when {
                    // violation_results only feeds the logs and never affects passed. Primitives
                    // are logged as plain text, arrays and objects as compact JSON, and a JSON
                    // null is dropped.
                    element.isJsonNull -> null
                    element.isJsonPrimitive -> element.asString
                    element.isJsonArray || element.isJsonObject -> gson.toJson(element)
                    else -> element.toString()
                }
            }
            // Read again from the raw reply, so it is null when the reply was null or lacks the
            // key, and formatLogOutput then leaves that section out.
            val detailedResult = pretestResponse?.getAsJsonObject("ldqa_detailed_result")
            val sdkOut = formatLogOutput(logType, violationResults, detailedResult)
            Log.d(TAG, sdkOut)

            // Step 6: INFO级别日志，记录预检结果
            LLog.i(TAG, "SLS预检结果: logType=$logType, timestamp=${System.currentTimeMillis()}, passed=${result.passed}, violationResults=$violationResults, detailedResult=${gson.toJson(detailedResult)}")

            // Step 7: 结果非法时弹出Toast提示
            if (!result.passed) {
                // The Toast is launched asynchronously, and the result is returned without waiting
                // for it.
                showToast(sdkContext, logType, result.errorMessage)
            }

            return result
        } catch (e: Exception) {
            // This also catches exceptions from parsePretestResponse and the logging steps, so
            // those come back as a failed result carrying e.message instead of propagating.
            Log.e(TAG, "Validate exception: ${e.message}", e)
            LLog.e(TAG, "Validate exception: ${e.message}", e)
            val errorResult = ValidationResult(passed = false, errorMessage = "校验异常: ${e.message}")
            showToast(sdkContext, logType, errorResult.errorMessage)
            return errorResult
        }
    }
    
    /**
     * 在主线程显示Toast提示（使用协程生命周期作用域）
     *
     * @param sdkContext SDK 上下文
     * @param logType 日志类型
     * @param errorMessage 错误消息
     * @return Job 协程 Job，可用于管理协程生命周期
     */
    fun showToast(sdkContext: SDKContext, logType: String, errorMessage: String?): Job {
        // Launched in the SDK context's lifecycle scope, so the Toast is dropped if that scope is
        // cancelled before it runs; the text is shown with SDKConfig.context rather than
        // sdkContext.
        return sdkContext.lifecycle.lifecycleScope.launch(Dispatchers.Main) {
            Toast.makeText(
                SDKConfig.context,
                "埋点校验错误: ${logType}\n${errorMessage ?: "未知错误"}",
                Toast.LENGTH_LONG
            ).show()
        }
    }
    
    /**
     * 渲染 SLS 预检查输出（便于 adb logcat 阅读）
     *
     * @param logType 日志类型
     * @param violationResults 违规结果（人类可读）
     * @param detailedResult 详细结果（JSON对象）
     * @return 格式化后的日志字符串
     */
    private fun formatLogOutput(
        logType: String,
        violationResults: String?,
        detailedResult: JsonObject?
    ): String {
        val timestamp = System.currentTimeMillis()
        val sb = StringBuilder()
        
        sb.append("\n╔════════════════════════════════════════════════════════════════╗\n")
        sb.append("║              SLS Pre-test Validation Result                    ║\n")
        sb.append("╠════════════════════════════════════════════════════════════════╣\n")
        sb.append("║ Timestamp: ${timestamp}\n")
        sb.append("║ Log Type: $logType\n")
        sb.append("╠════════════════════════════════════════════════════════════════╣\n")
        
        // Each section is added only for a non-null input, so a null reply prints just the header
        // with timestamp and log type.
        if (violationResults != null) {
            sb.append("║ Violation Results (人类可读):\n")
            sb.append("║ $violationResults\n")
            sb.append("╠────────────────────────────────────────────────────────────────╣\n")
        }
        
        if (detailedResult != null) {
            sb.append("║ Detailed Result (完整JSON):\n")
            val detailedJson = gson.toJson(detailedResult)
            // Every line of the serialized JSON gets the ║ prefix so it stays inside the box in
            // logcat.
            detailedJson.lines().forEach { line ->
                sb.append("║ $line\n")
            }
        }
        
        sb.append("╚════════════════════════════════════════════════════════════════╝\n")
        
        return sb.toString()
    }
}

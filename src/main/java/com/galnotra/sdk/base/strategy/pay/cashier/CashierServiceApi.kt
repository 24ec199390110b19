/*
 * Sends three cashier requests to the first configured SDK host over OkHttp: product info, cashier
 * config and a payment decision. Each call starts from the common request parameters, adds region
 * and user agent plus its own fields, and posts the result as a JSON body. Every call is enqueued,
 * so its result arrives later through a ResultCallback on an OkHttp background thread.
 * Product-info and config responses go to ProductInfoCallback and ConfigCallback, which receive
 * this instance. The decision response is parsed inline, and handleResponse reduces the body to a
 * server code and its data object. Instances come only from getInstance, which keeps a weak
 * reference.
 */
package com.galnotra.sdk.base.strategy.pay.cashier

import android.content.pm.ActivityInfo
import com.google.gson.Gson
import com.galnotra.sdk.base.BaseActivity
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.common.error.getErrCode
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.httpkit.OkHttpDefaults
import com.galnotra.sdk.payment.cashier.CashierDecisionParams
import com.galnotra.sdk.payment.cashier.CashierProductInfo
import com.galnotra.sdk.payment.cashier.LLHStoreKitCashierConfig
import com.galnotra.sdk.payment.cashier.LLHStoreKitCashierDecisionResult
import com.galnotra.sdk.payment.cashier.LLHStoreKitPaymentPreference
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.lang.ref.WeakReference

/**
 * The private constructor means instances are created only through getInstance.
 */
class CashierServiceApi private constructor() {

    // 收银台 decision 的 STORE_CB 日志。
    private fun logDecision(code: Any?, sub: String, state: String, productId: String?,
                            msg: String?, tr: Throwable? = null, warn: Boolean = tr != null) {
        runCatching {
            val body = "STORE_CB src=cashier.decision code=$code sub=$sub state=$state order= product=$productId msg=$msg"
            when {
                tr != null -> LLog.w(TAG, body, tr)
                warn -> LLog.w(TAG, body)
                else -> LLog.i(TAG, body)
            }
        }
    }

    /**
     * Created on first use for each instance, so a recreated instance asks sdkServerClient for a
     * client again.
     */
    private val okHttpClient by lazy {
        OkHttpDefaults.sdkServerClient()
    }

    fun getCashierProductInfo(productIds: List<String>?,
                              callback: ResultCallback<List<CashierProductInfo>, Unit>?) {
        val params = JSONObject(HttpsEngine.getInstance().requestParamsWrapper.commonParams)
        params.put("region", SDKConfig.storeRegion)
        // products is sent as a JSON string nested inside the body, not as an array; a null list
        // is sent as the string "null".
        params.put("products", Gson().toJson(productIds))
        params.put("user_agent", DeviceUtils.getUserAgent(SDKConfig.context))

        // Build request for product info.
        val url = SDKConfig.configParams.sdkHostList[0].toHttpUrl().resolve(CASHIER_PRODUCT_INFO).toString()
        val body = RequestBody.create("application/json".toMediaTypeOrNull(), params.toString())
        val request = Request.Builder().url(url).post(body).build()

        // The outcome is delivered by ProductInfoCallback, not here.
        okHttpClient.newCall(request).enqueue(ProductInfoCallback(callback, this))
    }

    fun getCashierConfig(callback: ResultCallback<LLHStoreKitCashierConfig, Unit>) {
        val params = JSONObject(HttpsEngine.getInstance().requestParamsWrapper.commonParams)
        params.put("region", SDKConfig.storeRegion)
        params.put("user_agent", DeviceUtils.getUserAgent(SDKConfig.context))

        // Build request for cashier config.
        val url = SDKConfig.configParams.sdkHostList[0].toHttpUrl().resolve(CASHIER_CONFIG).toString()
        val body = RequestBody.create("application/json".toMediaTypeOrNull(), params.toString())
        val request = Request.Builder().url(url).post(body).build()

        // The outcome is delivered by ConfigCallback.
        okHttpClient.newCall(request).enqueue(ConfigCallback(callback, this))
    }

    fun makeDecision(requestParams: CashierDecisionParams,
                     callback: ResultCallback<LLHStoreKitCashierDecisionResult, Unit>) {
        val params = JSONObject(HttpsEngine.getInstance().requestParamsWrapper.commonParams)
        params.put("product_id", requestParams.productId)
        // Optional strings fall back to empty, so the server always receives these keys.
        params.put("product_name", requestParams.productName ?: "")
        params.put("is_sub", requestParams.isSub)
        params.put("currency", requestParams.currency ?: "")
        params.put("amount", requestParams.price)
        params.put("region", SDKConfig.storeRegion)
        // If cashierOptionParams or its preference is null, the safe-call chain gives null, and
        // toString() sends the literal string "null".
        params.put("user_preference", requestParams.cashierOptionParams?.preference?.type.toString())
        params.put("payment_trace_id", requestParams.cashierOptionParams?.paymentTraceId ?: "")
        params.put("context", requestParams.ext ?: "")
        params.put("notify_area", requestParams.notifyArea ?: "")
        params.put("user_agent", DeviceUtils.getUserAgent(SDKConfig.context))
        val o = BaseActivity.getOrientation()
        // true for any of the four landscape orientation constants; portrait, sensor and
        // unspecified values give false.
        params.put("is_landscape", o == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || o == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE || o == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE || o == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
        params.put("decision_ext", requestParams.cashierOptionParams?.decisionExt ?: "")

        // Build request for decision.
        val url = SDKConfig.configParams.sdkHostList[0].toHttpUrl().resolve(CASHIER_DECISION).toString()
        val body = RequestBody.create("application/json".toMediaTypeOrNull(), params.toString())
        val request = Request.Builder().url(url).post(body).build()

        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // For a network failure, the same error code derived from the exception is logged
                // and returned, with the message or an empty string.
                logDecision(e.getErrCode(), e.javaClass.simpleName, "", requestParams.productId, e.message, e)
                callback.onComplete(CallResult.Error(e.getErrCode(), e.message ?: "", Unit))
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    try {
                        // Empty or unparsable bodies come back as SERVER_EXCEPTION or
                        // UNKNOW_EXCEPTION, so they reach the code != 0 branch below. Errors while
                        // reading the body are caught at the end.
                        val (code, data) = handleResponse(response.body?.string())
                        logDecision(code, "", data?.optString("payment_mode") ?: "", requestParams.productId, data?.optString("cashier_url"))
                        // A body with no code field reads as 0 and is treated as success.
                        if (code != 0) {
                            callback.onComplete(CallResult.Error(code, "", Unit))
                            return
                        }
                        // For example, {"code":0} with no data object completes with
                        // SERVER_EXCEPTION.
                        if (data == null) {
                            callback.onComplete(CallResult.Error(SERVER_EXCEPTION, "server response is null.", Unit))
                            return
                        }
                        // Missing fields become empty strings through optString, and fromString
                        // maps payment_mode to a preference.
                        val result = LLHStoreKitCashierDecisionResult(LLHStoreKitPaymentPreference.fromString(data.optString("payment_mode")), data.optString("cashier_url"))
                        callback.onComplete(CallResult.Success(result))
                    } catch (e: Exception) {
                        logDecision(UNKNOW_EXCEPTION, e.javaClass.simpleName, "", requestParams.productId, e.message, e)
                        callback.onComplete(CallResult.Error(UNKNOW_EXCEPTION, e.message ?: "", Unit))
                    }
                } else {
                    // The body is never read on this path, so the response is closed here; on the
                    // success path, body.string() closes it.
                    logDecision(response.code, "http", "", requestParams.productId, response.message, warn = true)
                    response.close()
                    callback.onComplete(CallResult.Error(response.code, response.message, Unit))
                }
            }
        })
    }

    /**
     * Returns (code, data). A null or empty body gives (SERVER_EXCEPTION, null) and malformed JSON
     * gives (UNKNOW_EXCEPTION, null). Otherwise optInt returns 0 when code is absent or not
     * numeric, and data is null unless it is a JSON object; for example {"code":5} gives (5,
     * null).
     */
    internal fun handleResponse(response: String?): Pair<Int, JSONObject?> {
        if (response.isNullOrEmpty()) {
            LLog.w(TAG, "handleResponse failed. response is null.")
            return Pair(SERVER_EXCEPTION, null)
        } else {
            try {
                val responseObject = JSONObject(response)
                return Pair(responseObject.optInt("code"), responseObject.optJSONObject("data"))
            } catch (e: Exception) {
                return Pair(UNKNOW_EXCEPTION, null)
            }
        }
    }


    companion object {
        private const val TAG = "CashierServiceApi"
        /**
         * Local codes for a missing body or response data (SERVER_EXCEPTION) and for parse or
         * unexpected errors (UNKNOW_EXCEPTION); callers see them in CallResult.Error.
         */
        private const val SERVER_EXCEPTION = 10030102
        private const val UNKNOW_EXCEPTION = 10030101


        // Request paths.
        private const val CASHIER_CONFIG = "/api/v1/cashier/mobile/config"
        private const val CASHIER_DECISION = "/api/v1/cashier/mobile/decision"
        private const val CASHIER_PRODUCT_INFO = "/api/v1/cashier/mobile/products"




        /**
         * Only a weak reference is kept, so once no caller holds the instance it can be collected,
         * and the next getInstance builds a new one with its own lazily created client.
         */
        private var instanceRef: WeakReference<CashierServiceApi>? = null

        @JvmStatic
        fun getInstance(): CashierServiceApi {
            val existing = instanceRef?.get()
            if (existing != null) return existing

            val fresh = CashierServiceApi()
            instanceRef = WeakReference(fresh)
            return fresh
        }
    }
}

/*
 * Fetches pending purchase orders for an app user from an order-callback HTTP service and reports
 * order ids back to it. queryOrders and commitOrders build their fields from AuthUser plus the
 * package name and pass them to request. request picks a host from AdConfig, sends the call on a
 * lazily created OkHttp client and unwraps a JSON envelope of code, msg and data. queryOrders
 * turns that data into Order objects; commitOrders ignores it.
 */
package com.galnotra.sdk.adkit.purchase

import com.galnotra.sdk.adkit.api.AdConfig
import com.galnotra.sdk.httpkit.OkHttpDefaults
import com.galnotra.sdk.httpkit.executeAsync
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.internal.http.HttpMethod
import org.json.JSONArray
import org.json.JSONObject

class PurchaseReportApi {

    class Order(
        val orderId: String,
        val eventTime: Long,
        val amount: Double,
        val currency: String
    ) {
        override fun toString(): String {
            return "Order(orderId='$orderId', eventTime=$eventTime, amount=$amount, currency='$currency')"
        }

        companion object {
            /**
             * Missing keys do not throw: order_id and currency become empty strings, event_time 0
             * and amount 0.0.
             */
            fun fromJSON(obj: JSONObject): Order {
                val orderId = obj.optString("order_id")
                val eventTime = obj.optLong("event_time")
                val amount = obj.optDouble("amount", 0.0)
                val currency = obj.optString("currency")
                return Order(orderId, eventTime, amount, currency)
            }
        }
    }

    class AuthUser(
        val appId: String,
        val appUid: String,
        val appToken: String
    )

    /**
     * Built on first use, then shared by every request from this instance.
     */
    private val httpClient: OkHttpClient by lazy {
        OkHttpDefaults.defaultClient()
    }

    /**
     * Read again on every request, so a change in AdConfig applies to the next call.
     */
    private val baseUrl: String
        get() {
            return when {
                AdConfig.isSDKDebug() -> "https://dev-callback.example/"
                AdConfig.isForeign() -> if (AdConfig.isFarlight()) {
                    "https://global-callback-b.example"
                } else {
                    "https://global-callback.example"
                }
                else -> "https://cn-callback.example"
            }
        }

    private val pkg: String
        get() = AdConfig.packName

    /**
     * Credentials travel as URL query parameters because GET carries no body here.
     */
    suspend fun queryOrders(user: AuthUser): List<Order> {
        val appId = user.appId
        val appUid = user.appUid
        val appToken = user.appToken

        val params = mapOf(
            "pkg" to pkg,
            "app_id" to appId,
            "app_uid" to appUid,
            "app_token" to appToken
        )

        val data = request("GET", "/ordercallback/query", params)
        if (data !is JSONObject) {
            throw IllegalStateException("queryOrders failed: data is not JSONObject")
        }
        // A missing or non-array "orders" yields an empty list; entries that are not objects are
        // skipped.
        val ordersArray = data.optJSONArray("orders") ?: JSONArray()
        return ordersArray.asIterable()
            .filterIsInstance<JSONObject>()
            .map { Order.fromJSON(it) }
    }

    suspend fun commitOrders(orderIds: List<String>, user: AuthUser) {
        val appId = user.appId
        val appUid = user.appUid
        val appToken = user.appToken

        // 手动构建 JSON 体
        val jsonBody = JSONObject().apply {
            put("pkg", pkg)
            put("app_id", appId)
            put("app_uid", appUid)
            put("app_token", appToken)
            // JSONArray(Collection) turns the ids into a JSON string array.
            put("orders", JSONArray(orderIds))
        }

        // The returned data is dropped; success means only that the envelope code was 0.
        request("POST", "/ordercallback/commit", jsonData = jsonBody)
    }

    suspend fun request(
        method: String,
        path: String,
        query: Map<String, String> = emptyMap(),
        headers: Map<String, String> = emptyMap(),
        jsonData: Any? = null
    ): Any? {
        return try {
            val base = baseUrl.toHttpUrlOrNull() ?: throw IllegalStateException("baseUrl is empty")

            // encodedPath replaces the whole path of the base URL, so path must start with "/".
            val urlBuilder = base.newBuilder().encodedPath(path)
            query.forEach { (k, v) -> urlBuilder.addQueryParameter(k, v) }
            val url = urlBuilder.build()

            // GET never gets a body even if jsonData is given; OkHttp rejects a POST built with a
            // null body.
            val body = if (jsonData != null && HttpMethod.permitsRequestBody(method)) {
                RequestBody.create("application/json".toMediaTypeOrNull(), jsonData.toString())
            } else {
                null
            }

            val builder = Request.Builder()
                .method(method, body)
                .url(url)
            headers.forEach { (k, v) -> builder.addHeader(k, v) }

            val resp = httpClient.newCall(builder.build()).executeAsync()
            // Non-2xx responses are closed here because the body is never read.
            if (!resp.isSuccessful) {
                resp.close()
                throw IllegalStateException("http status = ${resp.code}")
            }

            val respBody = resp.body?.string() ?: throw IllegalStateException("body is null")
            val json = JSONObject(respBody)
            // getInt throws when "code" is missing, and that is reported as a failure too.
            val code = json.getInt("code")
            val msg = json.optString("msg")
            if (code != 0) {
                throw IllegalStateException("business code=$code, msg=$msg")
            }
            // May be null, a JSONObject, a JSONArray or a plain value; callers check the type.
            json.opt("data")
        } catch (e: Exception) {
            // Wraps every failure, including HTTP, parse and business errors, with the request
            // path.
            throw RuntimeException("request failed: path=$path, ${e.message}", e)
        }
    }

    /**
     * Reads elements lazily through opt, so an index past the end gives null instead of throwing.
     */
    private fun JSONArray.asIterable(): Iterable<Any?> = object : Iterable<Any?> {
        override fun iterator(): Iterator<Any?> = object : Iterator<Any?> {
            private var idx = 0
            override fun hasNext(): Boolean = idx < length()
            override fun next(): Any? = opt(idx++)
        }
    }
}

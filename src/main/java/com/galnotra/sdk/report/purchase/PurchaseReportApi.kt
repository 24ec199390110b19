/*
 * Reports purchase orders to an order-callback HTTP service. queryOrders fetches a user's orders
 * and commitOrders posts order ids back. Both go through request, which builds the URL on an
 * environment-chosen host, sends it with a shared OkHttp client and unwraps a JSON envelope of
 * code, msg and data. Any failure comes out as a RuntimeException that names the request path.
 * AuthUser and Order only carry values between callers and these calls.
 */
package com.galnotra.sdk.report.purchase

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.httpkit.OkHttpDefaults
import com.galnotra.sdk.httpkit.executeAsync
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.internal.http.HttpMethod
import org.json.JSONArray
import org.json.JSONObject

object PurchaseReportApi {

    /**
     * Built on first use, then shared by every call to request.
     */
    private val httpClient by lazy { OkHttpDefaults.defaultClient() }
    /**
     * Read again on each access, so SDKConfig changes apply to the next request. The dev flag is
     * checked first and overrides the foreign flags. Only scheme and host matter, because request
     * replaces the path.
     */
    private val baseUrl: String
        get() {
            return if (SDKConfig.configParams.isParkWayEnvState) {
                return "https://dev-dap-sdk-cb.example/"
            } else if (SDKConfig.isForeign) {
                if (SDKConfig.isFarlight) {
                    return "https://dap-sdk-cb-global-b.example"
                } else {
                    return "https://dap-sdk-cb-global.example"
                }
            } else {
                return "https://dap-sdk-cb-cn.example"
            }
        }

    private val pkg: String
        get() {
            // Falls back to "" when packName is null, so "pkg" is still sent.
            return SDKConfig.configParams.packName ?: ""
        }

    /**
     * These credentials go into every query or body as app_id, app_uid and app_token.
     */
    class AuthUser(
        val appId: String,
        val appUid: String,
        val appToken: String
    )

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
             * The opt getters never throw on missing keys: an absent order_id or currency becomes
             * "", event_time becomes 0 and amount becomes NaN.
             */
            fun fromJSON(obj: JSONObject): Order {
                return Order(
                    orderId = obj.optString("order_id"),
                    eventTime = obj.optLong("event_time"),
                    amount = obj.optDouble("amount"),
                    currency = obj.optString("currency")
                )
            }
        }
    }

    /**
     * Sends the credentials as GET query parameters. A missing "orders" array gives an empty list,
     * and entries that are not objects are dropped, so [ {…}, 5 ] yields one Order.
     */
    suspend fun queryOrders(user: AuthUser): List<Order> {
        val query = mapOf(
            "pkg" to pkg,
            "app_id" to user.appId,
            "app_uid" to user.appUid,
            "app_token" to user.appToken
        )

        val data = request(
            method = "GET",
            path = "/ordercallback/query",
            query = query
        )
        // Throws IllegalStateException when data is absent (null) or is an array or primitive.
        check(data is JSONObject) { "queryOrders failed: data is not JSONObject" }

        val list = (data.optJSONArray("orders") ?: JSONArray()).asIterable()
        return list.filterIsInstance<JSONObject>().map { Order.fromJSON(it) }
    }

    /**
     * Returns nothing and depends on request throwing on any failure; an empty list is still sent
     * as [].
     */
    suspend fun commitOrders(
        orderIds: List<String>,
        user: AuthUser
    ) {
        val body = JSONObject().apply {
            put("pkg", pkg)
            put("app_id", user.appId)
            put("app_uid", user.appUid)
            put("app_token", user.appToken)
            put("orders", JSONArray(orderIds))
        }

        request(
            method = "POST",
            path = "/ordercallback/commit",
            jsonData = body
        )
    }

    /**
     * Returns the envelope's "data" value, which is null when that key is absent.
     */
    suspend fun request(
        method: String,
        path: String,
        query: Map<String, String> = emptyMap(),
        headers: Map<String, String> = emptyMap(),
        jsonData: Any? = null
    ): Any? {
        try {
            val httpUrlBuilder = baseUrl.toHttpUrlOrNull()
                ?: error("baseUrl is empty")

            val httpUrl = httpUrlBuilder
                .newBuilder()
                .encodedPath(path)
                .apply {
                    // addQueryParameter percent-encodes both keys and values.
                    query.forEach { (k, v) -> addQueryParameter(k, v) }
                }
                .build()

            // Drops jsonData for methods such as GET, because OkHttp rejects a GET that carries a
            // body.
            val body = jsonData?.takeIf { HttpMethod.permitsRequestBody(method) }
                ?.let {
                    RequestBody.create("application/json".toMediaTypeOrNull(), it.toString())
                }

            val request = Request.Builder()
                .method(method, body)
                .url(httpUrl)
                .apply {
                    headers.forEach { (k, v) -> addHeader(k, v) }
                }
                .build()

            // Suspends until the response arrives.
            val response = httpClient.newCall(request).executeAsync()

            // Closes the response before throwing, so a 500 gives "http status = 500".
            if (!response.isSuccessful) {
                response.close()
                error("http status = ${response.code}")
            }

            val responseBody = response.body ?: error("body is null")
            // A body that is not a JSON object throws JSONException, which is wrapped below.
            val json = JSONObject(responseBody.string())

            // getInt throws when "code" is missing, and any nonzero code is rejected.
            val code = json.getInt("code")
            val msg = json.optString("msg")

            if (code != 0) {
                error("business code=$code, msg=$msg")
            }

            return json.opt("data")
        } catch (e: Exception) {
            // Every exception, including those from error() and check-style failures above, is
            // rethrown with the path prefixed.
            throw RuntimeException("request failed: path=$path, ${e.message}", e)
        }
    }

    /**
     * A live view that reads length() on each hasNext. Calling next past the end makes get throw
     * JSONException.
     */
    private fun JSONArray.asIterable(): Iterable<Any> {
        return object : Iterable<Any> {
            override fun iterator(): Iterator<Any> {
                return object : Iterator<Any> {
                    private var index = 0
                    override fun hasNext(): Boolean = index < this@asIterable.length()
                    override fun next(): Any = this@asIterable.get(index++)
                }
            }
        }
    }

}

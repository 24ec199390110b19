/*
 * Downloads an environment's parkway config or report config JSON from one endpoint, on the IO
 * dispatcher, through one shared OkHttp client. Both public calls build their path and hand it to
 * a single fetch, which turns HTTP and I/O failures into GetParkwayConfigException.
 */
package com.galnotra.sdk.parkway

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 从一个 parkway 地址取环境的 parkway 配置（park/parkway/<envId>.json）与上报配置（park/report/<envId>.json）
 */
object ParkwayRemoteConfigManager {
    private val client = OkHttpClient()

    /**
     * The trailing slash is trimmed, so "host/" and "host" give the same url.
     */
    suspend fun fetchParkwayConfig(endpoint: String, envId: String): String? =
        fetch("${endpoint.trimEnd('/')}/park/parkway/$envId.json")

    suspend fun fetchReportConfig(endpoint: String, envId: String): String? =
        fetch("${endpoint.trimEnd('/')}/park/report/$envId.json")

    /**
     * A non-2xx answer throws GetParkwayConfigException with the HTTP code; an I/O failure throws
     * it with -1.
     */
    private suspend fun fetch(url: String): String? = withContext(Dispatchers.IO) {
        val request = Request.Builder().url(url).get().build()
        try {
            // use closes the response once the body has been read.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    throw GetParkwayConfigException(response.code.toString(), "http ${response.code}: $url")
                }
                // A successful answer with no body returns null.
                response.body?.string()
            }
        } catch (e: IOException) {
            throw GetParkwayConfigException("-1", "${e.message}: $url")
        }
    }
}

package com.galnotra.sdk.parkway

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.stubs.backend.BackendStubServer
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.json.JSONArray
import org.json.JSONObject

/**
 * A local parkway config service for the tests: /park/parkway/prod.json is the environment's config, whose SDK
 * servers are the backend stand-in; /park/report/prod.json an empty report config; any other path 404.
 */
class LocalParkwayServer(backend: BackendStubServer, environment: String = "test") {
    private val prodConfig = JSONObject()
        .put("meta_info", JSONObject().put("environment", environment))
        .put("app_info", JSONObject().put("app_id", "1001").put("game_id", "2001"))
        .put("base_url", JSONObject().put("sdk", backend.baseUrl()).put("sdk_server_list", JSONArray().put(backend.baseUrl())))
        .toString()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val body = when (exchange.requestURI.path) {
                "/park/parkway/prod.json" -> prodConfig
                "/park/report/prod.json" -> """{"sls":{}}"""
                else -> null
            }
            val bytes = body?.toByteArray() ?: ByteArray(0)
            exchange.sendResponseHeaders(if (body == null) 404 else 200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    /** Points the SDK's parkway endpoint (ParkConfig.json's) at [endpoint]; call it after SDKConfig.init. */
    fun useEndpoint(endpoint: String = url) {
        SDKConfig.parkConfigJson = SDKConfig.parkConfigJson!!.replace("http://127.0.0.1:18080", endpoint)
    }

    fun stop() = server.stop(0)
}

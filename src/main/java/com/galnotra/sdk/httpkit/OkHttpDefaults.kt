package com.galnotra.sdk.httpkit

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * The SDK's shared OkHttp clients: one connection pool and dispatcher for every caller.
 */
object OkHttpDefaults {

    private const val CONNECT_TIMEOUT_SECONDS = 10L
    private const val READ_TIMEOUT_SECONDS = 15L
    private const val WRITE_TIMEOUT_SECONDS = 15L

    /** Timeouts of the SDK server calls, as HttpsEngine uses them. */
    private const val SDK_SERVER_CONNECT_TIMEOUT_SECONDS = 5L
    private const val SDK_SERVER_READ_TIMEOUT_SECONDS = 10L

    private val defaultClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build()
    }

    private val sdkServerClient: OkHttpClient by lazy {
        defaultClient.newBuilder()
            .connectTimeout(SDK_SERVER_CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(SDK_SERVER_READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build()
    }

    @JvmStatic
    fun defaultClient(): OkHttpClient = defaultClient

    /**
     * A builder that shares the default client's pool and dispatcher, for callers with their own
     * timeouts or interceptors.
     */
    @JvmStatic
    fun defaultClientBuilder(): OkHttpClient.Builder = defaultClient.newBuilder()

    @JvmStatic
    fun sdkServerClient(): OkHttpClient = sdkServerClient
}

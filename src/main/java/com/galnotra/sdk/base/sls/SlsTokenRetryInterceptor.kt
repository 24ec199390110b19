/*
 * Retries a request across the hosts in SlsTokenEndpoint, replacing only the scheme, host and port
 * of the original URL. Each call starts from the host that last succeeded and walks every host in
 * ring order. It repeats that walk ATTEMPTS_PER_HOST times and returns the first successful
 * response, remembering that host's index for later calls.
 */
package com.galnotra.sdk.base.sls

import com.galnotra.sdk.common.util.LLog
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * 为 SLS Token 相关请求提供"重试 + 轮换 Host"能力。
 *
 * 从上次成功的 Host 开始依次轮换所有 Host，共进行 [ATTEMPTS_PER_HOST] 轮。
 */
class SlsTokenRetryInterceptor : Interceptor {

    /**
     * Shared across calls on this interceptor; each call reads it once, and it is written only
     * after a successful response.
     */
    @Volatile
    private var currentHostIndex = 0

    private val tag = "SlsTokenRetryInterceptor"

    companion object {
        /** 每个域名尝试次数 */
        const val ATTEMPTS_PER_HOST = 2
    }

    /**
     * Non-IO exceptions are wrapped in an IOException, so callers of the chain see only
     * IOException from here.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        return try {
            doIntercept(chain)
        } catch (e: IOException) {
            LLog.re(tag, "doIntercept io", e)
            throw e
        } catch (e: Exception) {
            LLog.re(tag, "doIntercept exception", e)
            throw IOException("unknown retry exception", e)
        }
    }

    private fun doIntercept(chain: Interceptor.Chain): Response {
        val hosts = SlsTokenEndpoint.endpointList
        // With no hosts the request passes through unchanged, without any retry.
        if (hosts.isEmpty()) {
            return chain.proceed(chain.request())
        }

        val originalRequest = chain.request()
        var lastException: Exception? = null
        val startIndex = currentHostIndex

        repeat(ATTEMPTS_PER_HOST) { i ->
            hosts.indices.forEach { j ->
                val hostIndex = (startIndex + j) % hosts.size
                val host = hosts[hostIndex]

                val request = try {
                    val baseUrl = host.toHttpUrl()
                    originalRequest.newBuilder()
                        .url(
                            originalRequest.url.newBuilder()
                                .scheme(baseUrl.scheme)
                                .host(baseUrl.host)
                                .port(baseUrl.port)
                                .build()
                        )
                        .build()
                } catch (e: Exception) {
                    LLog.reportTraceLog(tag, "update host error, host=$host e=$e")
                    // A host that fails to parse is skipped without setting lastException.
                    return@forEach
                }

                try {
                    LLog.reportTraceLog(tag, "request host=$host retry=$i")
                    val response = chain.proceed(request)
                    if (response.isSuccessful) {
                        synchronized(this) { currentHostIndex = hostIndex }
                        return response
                    }
                    LLog.reportTraceLog(tag, "response fail host=$host retry=$i code=${response.code}")
                    response.close()
                } catch (e: Exception) {
                    lastException = e
                    LLog.reportTraceLog(tag, "exception host=$host retry=$i e=$lastException")
                }
            }
        }

        // If every try ended in a non-success response or a bad host, there is no exception to
        // rethrow, so a generic IOException is thrown.
        throw lastException ?: IOException("All hosts retry failed")
    }
}

/*
 * Builds the upload URL by layering query parameters onto baseUrl in a fixed order: ext entries,
 * cache_control, the raw common-params string, and then reserved params. Each step replaces
 * same-named parameters set earlier, so reserved params always win. ext keys and values are
 * percent-encoded here, while common-param segments are inserted as already encoded.
 */
package com.galnotra.sdk.gamekit.fau

import java.net.URLEncoder
import okhttp3.HttpUrl

internal object FauQueryBuilder {

    fun build(
        baseUrl: HttpUrl,
        reservedParams: Map<String, String>,
        cacheControl: String?,
        ext: Map<String, String>?,
        commonParamsQuery: String?
    ): HttpUrl {
        val builder = baseUrl.newBuilder()

        // Entries with an empty key are dropped.
        ext?.forEach { (key, value) ->
            if (key.isNotEmpty()) {
                builder.setEncodedQueryParameter(percentEncode(key), percentEncode(value))
            }
        }

        if (cacheControl != null) {
            builder.removeAllQueryParameters("cache_control")
            builder.setQueryParameter("cache_control", cacheControl)
        }

        // Example: "a=1&&b=&=x&c" gives a=1 and an empty b; "=x" has no key and "c" has no '=', so
        // both are ignored.
        commonParamsQuery
            ?.split('&')
            ?.filter { it.isNotEmpty() }
            ?.forEach { segment ->
                val idx = segment.indexOf('=')
                if (idx > 0) {
                    val key = segment.substring(0, idx)
                    builder.removeAllQueryParameters(key)
                    // The value is passed through as is, so an existing escape such as %20 is not
                    // encoded a second time.
                    builder.setEncodedQueryParameter(key, segment.substring(idx + 1))
                }
            }

        // Applied last, so neither ext, cache_control nor common params can override these keys.
        reservedParams.forEach { (key, value) ->
            builder.removeAllQueryParameters(key)
            builder.setQueryParameter(key, value)
        }

        return builder.build()
    }

    private fun percentEncode(raw: String): String {
        // ext 的 kv 用 java.net.URLEncoder 进行百分号编码，空格编码为 %20。
        return URLEncoder.encode(raw, "UTF-8").replace("+", "%20")
    }
}

package com.galnotra.sdk.common.util

import android.net.Uri

object UrlUtils {

    /**
     * True when both URLs have the same scheme, host and port (a missing port counts as the
     * scheme's default). Schemes and hosts compare case-insensitively; null or relative URLs never
     * match.
     */
    @JvmStatic
    fun areSameOrigin(url1: String?, url2: String?): Boolean {
        val a = origin(url1) ?: return false
        val b = origin(url2) ?: return false
        return a == b
    }

    private fun origin(url: String?): Triple<String, String, Int>? {
        if (url.isNullOrBlank()) return null
        val uri = Uri.parse(url.trim())
        val scheme = uri.scheme?.lowercase() ?: return null
        val host = uri.host?.lowercase() ?: return null
        val port = when {
            uri.port != -1 -> uri.port
            scheme == "https" -> 443
            scheme == "http" -> 80
            else -> -1
        }
        return Triple(scheme, host, port)
    }
}

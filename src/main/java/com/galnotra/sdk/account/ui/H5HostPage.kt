package com.galnotra.sdk.account.ui

import android.net.Uri
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.util.DeviceUtils

/**
 * The page at [path] on the SDK's H5 host, in the SDK's language; null when no host is configured.
 */
internal fun h5HostPageUrl(path: String): String? {
    val host = SDKConfig.configParams.h5HostUrl
    if (host.isNullOrBlank()) return null
    return Uri.parse(host).buildUpon()
        .path(path)
        .appendQueryParameter("lang", DeviceUtils.getLilithLanguageCode(SDKConfig.locale))
        .build().toString()
}

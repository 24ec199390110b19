/*
 * Per-channel reporting switch and optional event whitelist, mapped by Gson from snake_case JSON
 * keys.
 */
package com.galnotra.sdk.adkit.model

import com.google.gson.annotations.SerializedName

data class AdChannelConfig(
    @SerializedName("enable_report") val enableReport: Boolean = true,
    @SerializedName("enable_whitelist") val enableWhitelist: Boolean = false,
    @SerializedName("event_list") val whiteList: List<String>? = null,
)

/*
 * Result holder that Gson maps from the JSON keys code, msg and signature.
 */
package com.galnotra.sdk.base.crypto

import com.google.gson.annotations.SerializedName

data class LLHCryptoResult(
    @SerializedName("code") val code: Int?,
    @SerializedName("msg") val msg: String? = "",
    @SerializedName("signature") val signature: String? = ""
)

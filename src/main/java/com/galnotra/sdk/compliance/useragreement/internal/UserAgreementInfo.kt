/*
 * Holds the agreement response that Gson fills from snake_case JSON keys. Each nullable backing
 * field has a getter that replaces a missing value, so an absent id, version, URL map or EEA flag
 * comes out as an empty string, 0, an empty map or false.
 */
package com.galnotra.sdk.compliance.useragreement.internal

import com.google.gson.annotations.SerializedName
import com.galnotra.sdk.common.offline.log.ClientLogCollectInfo

data class UserAgreementInfo(
    @SerializedName("eula_id") private val _id: String?,
    @SerializedName("eula_version") private val _version: Long?,
    @SerializedName("eula_url_info") private val _urls: Map<String, String>?,
    @SerializedName("is_eea") private val _isEEA: Boolean?,
    @SerializedName(value = "client_log_upload_info")
    val clientLogUploadInfo: ClientLogCollectInfo?
) {
    val id: String
        get() = _id ?: ""

    val version: Long
        get() = _version ?: 0

    val urls: Map<String, String>
        get() = _urls ?: emptyMap()

    val isEEA: Boolean
        get() = _isEEA ?: false
}

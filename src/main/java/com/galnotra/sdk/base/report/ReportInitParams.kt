package com.galnotra.sdk.base.report

/**
 * Every field is optional and defaults to null.
 */
data class ReportInitParams(
    /**
     * firebase应用实例ID
     */
    val firebaseId: String? = null,

    /**
     * Facebook Attribute id
     */
    val fbAttributionInfo: String? = null,

    /**
     * Quest OA ID
     */
    val oaId: String? = null,

    /**
     * DAP base64 info
     */
    val dapInfo: String? = null

) {
}

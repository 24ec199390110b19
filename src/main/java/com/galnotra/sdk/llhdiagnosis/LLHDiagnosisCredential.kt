/*
 * Holds diagnosis credentials plus an insertion-ordered map of extra entries filled by addExt.
 */
package com.galnotra.sdk.llhdiagnosis

data class LLHDiagnosisCredential(
    val project: String,
    val secretKey: String,
    val endPoint: String,
    val accessKeyId: String,
    val accessKeySecret: String
) {
    // extension properties.
    internal val extension: LinkedHashMap<String, String?> = LinkedHashMap()

    fun addExt(key: String?, value: String?) {
        // Null or blank keys are dropped, and a repeated key overwrites its earlier value.
        if (!key.isNullOrBlank()) {
            extension[key] = value
        }
    }
}

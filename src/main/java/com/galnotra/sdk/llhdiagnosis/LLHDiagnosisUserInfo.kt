/*
 * Holds a user id, a channel and ordered extras; addExt skips null or blank keys.
 */
package com.galnotra.sdk.llhdiagnosis

class LLHDiagnosisUserInfo(
    var uid: String? = "",
    var channel: String? = ""
) {
    val ext: LinkedHashMap<String, String?> = LinkedHashMap()

    fun addExt(key: String?, value: String?) {
        if (!key.isNullOrBlank()) {
            ext[key] = value
        }
    }
}

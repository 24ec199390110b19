package com.galnotra.sdk.llhdiagnosis

/**
 * Result of one diagnosis: its type ("http", "mtr"...) and the result text.
 */
interface LLHNetworkDiagnosisCallback {
    fun onComplete(type: String?, content: String?)
}

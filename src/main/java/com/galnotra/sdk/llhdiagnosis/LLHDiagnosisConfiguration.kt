package com.galnotra.sdk.llhdiagnosis

/**
 * userInfo may be null and is fixed at construction, while every flag below stays mutable.
 */
class LLHDiagnosisConfiguration(val userInfo: LLHDiagnosisUserInfo?) {
    /**
     * Only network diagnosis starts enabled. Debug, crash and block detection stay off until
     * enabled.
     */
    var debuggable: Boolean = false
    var crashReporter = false
    var blockDetection = false

    /**
     * Network diagnosis capability is enabled by default.
     */
    var networkDiagnosis = true

    /**
     * init diagnosis in debug mode.
     */
    fun enableDebugMode(enable: Boolean) {
        debuggable = enable
    }

    /**
     * enable crash detection.
     */
    fun enableCrashReporter(enable: Boolean) {
        crashReporter = enable
    }

    /**
     * enable block detection.
     */
    fun enableBlockDetection(enable: Boolean) {
        blockDetection = enable
    }

    /**
     * enable network diagnosis.
     */
    fun enableNetworkDiagnosis(enable: Boolean) {
        networkDiagnosis = enable
    }
}

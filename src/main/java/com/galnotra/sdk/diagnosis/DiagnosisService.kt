package com.galnotra.sdk.diagnosis

/**
 * The network-diagnosis module as the SDK sees it: init starts diagnosis with the credentials of
 * ParkConfig.json.
 */
interface DiagnosisService {
    fun init()
}

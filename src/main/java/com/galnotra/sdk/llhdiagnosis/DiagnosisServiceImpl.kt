/*
 * Implements DiagnosisService by creating an SLSDiagnosisUtils and running its init.
 */
package com.galnotra.sdk.llhdiagnosis

import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.diagnosis.DiagnosisService

class DiagnosisServiceImpl : DiagnosisService {
    override fun init() {
        // A failing setup is logged as a warning and swallowed, so no Exception leaves init.
        try {
            LLog.d("DiagnosisServiceImpl", "DiagnosisServiceImpl init start")
            SLSDiagnosisUtils().init()
        } catch (e: Exception) {
            LLog.w(
                "DiagnosisServiceImpl",
                "DiagnosisServiceImpl init failed",
                e
            )
        }
    }
}

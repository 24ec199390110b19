package com.galnotra.sdk.report

import com.galnotra.sdk.base.adapi.AdSDKCallback
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.common.util.LLog

/**
 * The ad kit's calls back into this SDK: the launch uri goes to the public observers (command 14,
 * as on the DAP path), and each ad event seen by a channel is logged to SLS.
 */
class ParkAdSDKCallbackImpl : AdSDKCallback {
    override fun onLaunchUriUpdated(uri: String) {
        Observables.getPublic().notifyObservers(14, uri)
    }

    override fun onLaunchUriUpdated(uri: String?, attributes: Map<String, String>?, errorMessage: String?, source: Int) {
        Observables.getPublic().notifyObservers(14, uri, attributes, errorMessage, source)
    }

    override fun showDebugToast(message: String) {
        if (SDKConfig.configParams.isSDKDebug) {
            Toasts.show(SDKConfig.context, message)
        }
    }

    override fun thirdSLSReport(reportType: String, eventName: String, params: Map<String, String>, dapSource: Int, isReport: Boolean) {
        val logParams = HashMap(params)
        logParams["report_type"] = reportType
        logParams["event_name"] = eventName
        logParams["dap_source"] = dapSource.toString()
        logParams["is_report"] = isReport.toString()
        LLog.uploadLogWithRootParams("third_report", "Report", logParams, false)
    }
}

package com.galnotra.sdk.base.adapi

/**
 * How the ad kit calls back into the SDK that hosts it (registered by the report module on the
 * AdKit path).
 */
interface AdSDKCallback {
    fun onLaunchUriUpdated(uri: String)

    fun onLaunchUriUpdated(uri: String?, attributes: Map<String, String>?, errorMessage: String?, source: Int)

    fun showDebugToast(message: String)

    /** One ad event seen by one channel; isReport tells whether the channel's switches let it go out. */
    fun thirdSLSReport(reportType: String, eventName: String, params: Map<String, String>, dapSource: Int, isReport: Boolean)
}

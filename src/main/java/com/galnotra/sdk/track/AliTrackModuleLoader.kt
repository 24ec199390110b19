/*
 * Creates the tracker from the SDK context and registers it along with the other services. It then
 * gives the context to AliLogApplication and installs a lifecycle interceptor. Through that
 * interceptor, the logging SDK is initialised only once the user agreement is confirmed.
 */
package com.galnotra.sdk.track

import com.galnotra.sdk.base.log.LogReporter
import com.galnotra.sdk.base.report.GameTrackService
import com.galnotra.sdk.base.sls.SlsTokenService
import com.galnotra.sdk.base.spi.ModuleLoader
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.ServiceProvider
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.lifecycle.SDKLifecycleInterceptor
import com.galnotra.sdk.logalihelper.AliLogApplication
import com.galnotra.sdk.logalihelper.AliLogTrackInteriorManager
import com.galnotra.sdk.track.sls.SlsReportServiceImpl

/**
 * Registers the tracker as GameTrackService, an SLS token service under the name "ali_report", and
 * the SDK-internal log reporter that LogReporterFactory hands out.
 */
class AliTrackModuleLoader : ModuleLoader {
    override fun load(context: SDKContext) {
        val gameTracker = AliGameTracker(context)
        ServiceManager.instance.put(ServiceProvider(GameTrackService::class.java, value = gameTracker))
        // The name distinguishes this SlsTokenService registration from others of the same type.
        ServiceManager.instance.put(ServiceProvider(SlsTokenService::class.java, "ali_report", value = SlsReportServiceImpl()))
        ServiceManager.instance.put(ServiceProvider(LogReporter::class.java, value = AliLogTrackInteriorManager.getInstance()))
        AliLogApplication.getInstance().setSDKContext(context)

        context.lifecycle.addLifecycleInterceptor(object : SDKLifecycleInterceptor {
            override val observeStates: Array<SDKLifecycle.State>
                get() = arrayOf(SDKLifecycle.State.AgreementConfirmed)

            override fun onStateChanged(data: SDKLifecycleInterceptor.StateChangeData, sdkLifecycle: SDKLifecycle) {
                // Only AgreementConfirmed is observed, so this runs when that state is reached and
                // not earlier. AliGameTracker checks the same state for its pretest flag.
                AliLogApplication.getInstance().loggerSDKInit()
            }
        })
    }
}

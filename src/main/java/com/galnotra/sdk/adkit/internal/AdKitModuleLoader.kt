/*
 * Wires the ad kit into SDK startup through a lifecycle interceptor that acts in three stages. On
 * Initialized it registers the report and purchase services and runs each reporter's pre-agreement
 * init. On Configured it parses the config into AdConfig and closes channels whose reporting is
 * off. On AgreementConfirmed it starts the shared context. Each stage returns early unless the
 * params provider reports isUseAdKit as true, and all stages share the one AdContextImpl created
 * at load.
 */
package com.galnotra.sdk.adkit.internal

import com.galnotra.sdk.adkit.api.AdConfig
import com.galnotra.sdk.adkit.model.AdConfigInfo
import com.galnotra.sdk.adkit.model.AdReportJson
import com.galnotra.sdk.adkit.purchase.AdPurchaseService
import com.galnotra.sdk.adkit.purchase.AdPurchaseServiceImpl
import com.galnotra.sdk.base.adapi.AdParamsProvider
import com.galnotra.sdk.base.adapi.AdParkBridgeService
import com.galnotra.sdk.base.spi.ModuleLoader
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.ServiceProvider
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.lifecycle.SDKLifecycleInterceptor

class AdKitModuleLoader : ModuleLoader {

    companion object {
        private const val TAG = "AdKitModuleLoader"
    }

    override fun load(context: SDKContext) {
        // The context is created once per load and captured by the interceptor, so every stage
        // acts on the same instance.
        val adContext = AdContextImpl(context)
        context.lifecycle.addLifecycleInterceptor(AdKitLifecycleInterceptor(adContext))
    }

    private class AdKitLifecycleInterceptor(
        private val adContext: AdContextImpl
    ) : SDKLifecycleInterceptor {

        override val priority: Int
            get() = SDKLifecycleInterceptor.Priority_High

        override val observeStates: Array<SDKLifecycle.State> = arrayOf(
            SDKLifecycle.State.Initialized,
            SDKLifecycle.State.Configured,
            SDKLifecycle.State.AgreementConfirmed
        )

        override fun onStateChanged(data: SDKLifecycleInterceptor.StateChangeData, sdkLifecycle: SDKLifecycle) {
            // States outside the three handled here fall into the empty else branch and are
            // ignored.
            when (data.newState) {
                SDKLifecycle.State.Initialized -> {
                    onInitialized(sdkLifecycle.sdkContext)
                }
                SDKLifecycle.State.Configured -> {
                    onConfigured(data)
                }
                SDKLifecycle.State.AgreementConfirmed -> {
                    onAgreementConfirmed()
                }
                else -> {}
            }
        }

        private fun onInitialized(sdkContext: SDKContext) {

            val paramsProvider = ServiceManager.instance.get(AdParamsProvider::class.java)
            // A missing provider and a false or null flag both skip, so no services are registered
            // and no reporter is initialised.
            if (paramsProvider?.isUseAdKit != true) {
                LLog.d(TAG, "onInitialized: ad_kit disabled, skip")
                return
            }

            // One report service instance backs both the bridge and the report service
            val reportService = AdReportServiceImpl(adContext)
            val purchaseService = AdPurchaseServiceImpl(sdkContext, adContext)
            ServiceManager.instance.put(
                ServiceProvider(AdParkBridgeService::class.java, value = reportService)
            )
            ServiceManager.instance.put(
                ServiceProvider(AdReportService::class.java, value = reportService)
            )
            ServiceManager.instance.put(
                ServiceProvider(AdPurchaseService::class.java, value = purchaseService)
            )

            // This starts with no closed reporters, so invokeOnReporters covers every reporter;
            // onConfigured may close some later.
            adContext.setClosedReporters(emptyList())
            adContext.invokeOnReporters { it.initBeforeAgreement(sdkContext, adContext) }

            LLog.d(TAG, "onInitialized: adContext created, all reporters active")
        }

        private fun onConfigured(data: SDKLifecycleInterceptor.StateChangeData) {

            val paramsProvider = ServiceManager.instance.get(AdParamsProvider::class.java)
            if (paramsProvider?.isUseAdKit != true) return

            // extractParkwayConfigSource returns null when extra is null or lacks a callable
            // getParkwayConfig, and fromAny is still called with that null.
            val configSource = extractParkwayConfigSource(data.extra)
            AdConfig.adConfigInfo = AdConfigInfo.fromAny(configSource)
            // The provider is fetched again rather than reusing paramsProvider; a null
            // reportConfig leaves adReportJson null.
            val reportJson = ServiceManager.instance.get(AdParamsProvider::class.java)
                ?.reportConfig?.let { AdReportJson(it) }
            AdConfig.adReportJson = reportJson
            val channelMap = reportJson?.getAdChannelMap()
            // Without a channel map, the closed list set at Initialized is kept. Otherwise only
            // disabled channels are closed: a map of a enabled and b disabled yields a closed list
            // of [b].
            if (channelMap != null) {
                // Channels with reporting disabled become closed reporters
                adContext.setClosedReporters(channelMap
                    .onEach { LLog.d("ReportContext", it.value.toString()) }
                    .filter { !it.value.enableReport }
                    .keys.toList())
            }
        }

        // Reads the parkway config from extra via reflection; any failure yields null
        private fun extractParkwayConfigSource(extra: Any?): Any? {
            if (extra == null) return null
            return runCatching {
                // getMethod finds only public methods; a missing method or an exception thrown by
                // it is caught by runCatching and becomes null.
                extra.javaClass.getMethod("getParkwayConfig").invoke(extra)
            }.getOrNull()
        }

        private fun onAgreementConfirmed() {
            val paramsProvider = ServiceManager.instance.get(AdParamsProvider::class.java)
            if (paramsProvider?.isUseAdKit != true) return

            // The start is held back until agreement, while initBeforeAgreement already ran during
            // the Initialized stage.
            adContext.startInitial()
            LLog.d(TAG, "ad_kit started")
        }

    }
}

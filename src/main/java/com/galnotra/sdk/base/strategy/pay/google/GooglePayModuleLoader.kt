/*
 * Registers the Google Play billing implementation with the SDK service registry when the module
 * loads. A single service instance is published as the IapPayService for the channel, and then
 * wrapped in a store-query error adapter that is published under the same channel. The second
 * registration is guarded, so a host without the error-support type only gets a warning and keeps
 * the pay service.
 */
package com.galnotra.sdk.base.strategy.pay.google

import com.galnotra.sdk.base.spi.ModuleLoader
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.ServiceProvider
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.payment.iap.IapPayService
import com.galnotra.sdk.payment.iap.IapStoreQueryErrorSupport

class GooglePayModuleLoader : ModuleLoader {

    private companion object {
        const val TAG = "GooglePayModuleLoader"
        const val CHANNEL_NAME = "google_play"
    }

    override fun load(context: SDKContext) {
        val impl = GooglePayServiceImpl(context)
        ServiceManager.getInstance().put(
            ServiceProvider(
                IapPayService::class.java,
                CHANNEL_NAME,
                value = impl
            )
        )
        // This runs after the pay service is in the registry, so a failure here cannot undo that
        // registration.
        registerStoreQueryErrorSupport(impl)
    }

    // 宿主可能缺少此符号，用 try/Throwable 兜底。
    private fun registerStoreQueryErrorSupport(service: GooglePayServiceImpl) {
        try {
            val support: IapStoreQueryErrorSupport = GoogleStoreQueryErrorSupport(service)
            ServiceManager.getInstance().put(
                ServiceProvider(
                    IapStoreQueryErrorSupport::class.java,
                    CHANNEL_NAME,
                    value = support
                )
            )
        } catch (t: Throwable) {
            LLog.w(TAG, "IapStoreQueryErrorSupport unavailable on this host, skip. $t")
        }
    }
}

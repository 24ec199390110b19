package com.galnotra.sdk.compliance

import com.galnotra.sdk.base.spi.ModuleLoader
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.ServiceProvider
import com.galnotra.sdk.context.SDKContext

/**
 * The compliance service that ComplianceModuleLoader registers.
 */
object ComplianceServiceFactory {
    @get:JvmName("instance")
    val instance: ComplianceService
        get() = ServiceManager.instance.require(ComplianceService::class.java)
}

/**
 * The compliance module: registers its service (identity, play-time heartbeat).
 */
class ComplianceModuleLoader : ModuleLoader {
    override fun load(context: SDKContext) {
        ServiceManager.getInstance().put(ServiceProvider(ComplianceService::class.java, value = ComplianceServiceImpl))
    }
}

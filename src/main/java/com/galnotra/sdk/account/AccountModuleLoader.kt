package com.galnotra.sdk.account

import com.galnotra.sdk.account.interceptor.PluginRegisterInterceptor
import com.galnotra.sdk.base.spi.ModuleLoader
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.ServiceProvider
import com.galnotra.sdk.context.SDKContext

/**
 * Loads the account module: registers the account service, which the other modules look up in
 * ServiceManager, and the interceptor that registers the login plugins once the SDK is configured.
 */
class AccountModuleLoader : ModuleLoader {
    override fun load(context: SDKContext) {
        ServiceManager.getInstance().put(ServiceProvider(AccountService::class.java, value = AccountServiceImpl))
        ServiceManager.getInstance().put(ServiceProvider(DeviceInfoService::class.java, value = DeviceInfoServiceImpl))
        context.lifecycle.addLifecycleInterceptor(PluginRegisterInterceptor())
    }
}

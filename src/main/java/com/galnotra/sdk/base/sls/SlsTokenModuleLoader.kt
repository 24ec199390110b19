/*
 * Puts an SlsTokenServiceImpl into the shared ServiceManager under the requester name. It then
 * adds a lifecycle interceptor on the context, so that the token fetch in SlsTokenApi starts once
 * the user agreement is confirmed. Within load, registration comes before the interceptor is
 * attached.
 */
package com.galnotra.sdk.base.sls

import com.galnotra.sdk.base.spi.ModuleLoader
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.ServiceProvider
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.lifecycle.SDKLifecycleInterceptor

/**
 * 注册 [SlsTokenService] 到 ServiceManager，requester = [SlsTokenService.NAME_REQUESTER]（"biz_sls"），
 * 并监听 [SDKLifecycle] 的协议确认状态。
 */
class SlsTokenModuleLoader : ModuleLoader {
    override fun load(context: SDKContext) {
        // 注册本地实现 SlsTokenServiceImpl
        val serviceProvider = ServiceProvider(
            SlsTokenService::class.java, SlsTokenService.NAME_REQUESTER, false, null, null,
            SlsTokenServiceImpl()
        )
        ServiceManager.getInstance().put(serviceProvider)

        // 通过生命周期监听 AgreementConfirmed，获取 sLS Token
        val lifecycle = context.lifecycle
        lifecycle.addLifecycleInterceptor(object : SDKLifecycleInterceptor {
            override val observeStates: Array<SDKLifecycle.State>
                get() {
                // Only AgreementConfirmed is declared as observed; the when below still checks
                // newState and ignores any other state through its empty else branch.
                return arrayOf(SDKLifecycle.State.AgreementConfirmed)
            }

            override fun onStateChanged(
                data: SDKLifecycleInterceptor.StateChangeData,
                sdkLifecycle: SDKLifecycle
            ) {
                val state = data.newState
                when (state) {
                    SDKLifecycle.State.AgreementConfirmed -> {
                        SlsTokenApi.onAgreementConfirmed()
                    }

                    else -> {}
                }
            }
        })
    }
}

/*
 * Registers DiagnosisServiceImpl as the DiagnosisService in the shared ServiceManager when the
 * module loads. It also hooks the SDK lifecycle so that moving to the Initialized state triggers
 * SLSDiagnosisUtils().preInit(). Because this runs in beforeStateChange, the preInit happens
 * before the lifecycle reports Initialized.
 */
package com.galnotra.sdk.llhdiagnosis

import com.galnotra.sdk.base.spi.ModuleLoader
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.ServiceProvider
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.diagnosis.DiagnosisService
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.lifecycle.SDKLifecycleInterceptor

class LLHNetworkDiagnosisModuleLoader : ModuleLoader {

    override fun load(context: SDKContext) {
        val serviceManager = ServiceManager.getInstance()
        serviceManager.put(
            ServiceProvider(
                DiagnosisService::class.java,
                value = DiagnosisServiceImpl()
            )
        )

        context.lifecycle.addLifecycleInterceptor(object : SDKLifecycleInterceptor {
            // Only Initialized is observed, so the when below has one real branch, and else
            // absorbs any other state.
            override val observeStates: Array<SDKLifecycle.State>
                get() = arrayOf(SDKLifecycle.State.Initialized)

            override fun beforeStateChange(
                data: SDKLifecycleInterceptor.StateChangeData,
                sdkLifecycle: SDKLifecycle
            ) {
                val state = data.newState
                when (state) {
                    SDKLifecycle.State.Initialized -> {
                        LLog.d("LLHNetworkDiagnosisModuleLoader", "LLHNetworkDiagnosisModuleLoader preInit")
                        // A new SLSDiagnosisUtils is created on each transition into Initialized.
                        SLSDiagnosisUtils().preInit()
                    }

                    else -> {}
                }
            }
        })
    }

}

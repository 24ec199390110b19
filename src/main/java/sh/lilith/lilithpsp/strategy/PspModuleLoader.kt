/*
 * Registers a PSP service under CustomerServiceProxy with key "psp", then syncs debug flags once
 * SDK configuration completes. load puts one PspServiceImpl into the ServiceManager right away and
 * adds a lifecycle interceptor that reacts only to the Configured state. The interceptor copies
 * the SDK debug setting into the shared Config singleton and respects a manual override kept in
 * PspParkConfig.
 */
package sh.lilith.lilithpsp.strategy

import com.galnotra.sdk.CustomerServiceProxy
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.spi.ModuleLoader
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.ServiceProvider
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.lifecycle.SDKLifecycleInterceptor
import sh.lilith.lilithpsp.PspParkConfig
import sh.lilith.lilithpsp.PspServiceImpl
import sh.lilith.lilithpsp.common.Config

class PspModuleLoader : ModuleLoader {

    private companion object {
        const val TAG = "PspModuleLoader"
    }

    /**
     * Registration happens during load itself, but the debug sync waits, because SDKConfig debug
     * params are read only after Configured.
     */
    override fun load(context: SDKContext) {
        val pspService = PspServiceImpl()

        //注册PspService
        ServiceManager.getInstance().put(
            ServiceProvider(
                CustomerServiceProxy::class.java,
                "psp",
                false,
                null,
                null,
                pspService
            )
        )

        //监听SDK初始化，跟随 LilithSDK debug 模式
        context.lifecycle.addLifecycleInterceptor(object : SDKLifecycleInterceptor{
            //监听的状态只有初始化配置好
            override val observeStates: Array<SDKLifecycle.State>
                get() = arrayOf(SDKLifecycle.State.Configured)

            override fun onStateChanged(
                data: SDKLifecycleInterceptor.StateChangeData,
                sdkLifecycle: SDKLifecycle
            ) {
                val lilithDebug = SDKConfig.getConfigParams().isSDKDebug()
                val config = Config.getInstance()
                config.lilithSDKIsDebug = lilithDebug
                // A manual setting wins: with pspDebugManuallySet true and SDK debug false,
                // pspIsDebug keeps its manual value while lilithSDKIsDebug becomes false.
                if (!PspParkConfig.pspDebugManuallySet) {
                    config.pspIsDebug = lilithDebug
                }
                LLog.d(
                    TAG,
                    "sdkConfigured: syncDebug park_debug=" + lilithDebug +
                        " psp_debug=" + config.pspIsDebug +
                        " psp_debug_manual_override=" + PspParkConfig.pspDebugManuallySet
                )
            }

        })

    }

}

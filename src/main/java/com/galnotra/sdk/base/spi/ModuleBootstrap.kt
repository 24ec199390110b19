/*
 * Creates each loader in LOADERS by reflection, through its no-argument constructor, and calls
 * load with the shared SDK context, in list order. ServiceManager lets the latest registration
 * win, so a module later in the list replaces an earlier one that registers the same type and
 * name.
 */
package com.galnotra.sdk.base.spi

import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext

/**
 * 初始化时加载各模块的 [ModuleLoader]。模块按类名查找，没有打包进来的模块被跳过。
 */
object ModuleBootstrap {
    private const val TAG = "ModuleBootstrap"

    private val LOADERS = listOf(
        "com.galnotra.sdk.track.AliTrackModuleLoader",
        "com.galnotra.sdk.base.sls.SlsTokenModuleLoader",
        "com.galnotra.sdk.report.LilithReportModuleLoader",
        "com.galnotra.sdk.adkit.internal.AdKitModuleLoader",
        "com.galnotra.sdk.account.AccountModuleLoader",
        "com.galnotra.sdk.payment.PaymentModuleLoader",
        "com.galnotra.sdk.base.strategy.pay.google.GooglePayModuleLoader",
        "com.galnotra.sdk.compliance.ComplianceModuleLoader",
        "com.galnotra.sdk.llhdiagnosis.LLHNetworkDiagnosisModuleLoader",
        "com.galnotra.sdk.achievement.internal.AchievementModuleLoader",
        "com.galnotra.sdk.offline.log.xlog.XLogModuleLoader",
        "sh.lilith.lilithpsp.strategy.PspModuleLoader",
        "sh.lilith.lilithforum.strategy.ForumModuleLoader",
    )

    /**
     * A loader that is missing or fails is logged and skipped; the others still load.
     */
    fun bootstrap(context: SDKContext) {
        for (name in LOADERS) {
            val loader = try {
                // The loader needs an accessible no-argument constructor; any other failure to
                // create it falls into the generic catch.
                Class.forName(name).getDeclaredConstructor().newInstance() as ModuleLoader
            } catch (e: ClassNotFoundException) {
                LLog.d(TAG, "module not present: $name")
                continue
            } catch (e: Exception) {
                LLog.e(TAG, "module loader failed to start: $name", e)
                continue
            }
            // A failing load is caught on its own, so any services the loader registered before it
            // threw stay registered and the loop moves on.
            try {
                loader.load(context)
            } catch (e: Exception) {
                LLog.e(TAG, "module failed to load: $name", e)
            }
        }
    }
}

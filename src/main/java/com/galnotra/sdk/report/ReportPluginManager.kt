package com.galnotra.sdk.report

import com.galnotra.sdk.base.report.BaseReportStrategy
import com.galnotra.sdk.common.util.LLog

/**
 * The DAP-path reporters in this build, found by class name (a reporter that is not packaged is
 * skipped), each made with its report type.
 */
object ReportPluginManager {
    private val REPORTERS = listOf(
        "adjust" to "com.galnotra.sdk.base.report.adjust.AdjustReporter",
        "appsflyer" to "com.galnotra.sdk.base.report.appsflyer.AppsFlyerReporter",
        "firebase" to "com.galnotra.sdk.base.report.firebase.FirebaseReporter",
        "tiktok" to "com.galnotra.sdk.base.report.tiktok.TikTokReporter",
    )

    private val reporters: List<BaseReportStrategy> by lazy {
        REPORTERS.mapNotNull { (type, name) ->
            try {
                Class.forName(name).getConstructor(String::class.java).newInstance(type) as BaseReportStrategy
            } catch (e: ClassNotFoundException) {
                null
            } catch (e: Exception) {
                LLog.w("ReportPluginManager", "reporter failed to start: $name", e)
                null
            }
        }
    }

    @JvmStatic
    fun getValidReporters(): List<BaseReportStrategy> = reporters
}

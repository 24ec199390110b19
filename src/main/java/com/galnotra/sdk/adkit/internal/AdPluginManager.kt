package com.galnotra.sdk.adkit.internal

import com.galnotra.sdk.adkit.api.BaseAdStrategy
import com.galnotra.sdk.common.util.LLog

/**
 * The ad channels in this build, found by class name (a channel that is not packaged is
 * skipped), each made with its report type.
 */
internal object AdPluginManager {
    private val PLUGINS = listOf(
        "adjust" to "com.galnotra.sdk.adkit.report.adjust.AdjustAdReporter",
        "appsflyer" to "com.galnotra.sdk.adkit.report.appsflyer.AfAdReporter",
        "facebook" to "com.galnotra.sdk.adkit.report.facebook.FacebookAdReporter",
        "firebase" to "com.galnotra.sdk.adkit.report.firebase.FirebaseAdReporter",
    )

    val validPlugins: List<BaseAdStrategy> by lazy {
        PLUGINS.mapNotNull { (type, name) ->
            try {
                Class.forName(name).getConstructor(String::class.java).newInstance(type) as BaseAdStrategy
            } catch (e: ClassNotFoundException) {
                null
            } catch (e: Exception) {
                LLog.w("AdPluginManager", "ad channel failed to start: $name", e)
                null
            }
        }
    }
}

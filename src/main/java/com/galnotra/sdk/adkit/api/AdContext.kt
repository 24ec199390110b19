package com.galnotra.sdk.adkit.api

import android.net.Uri
import kotlinx.coroutines.flow.StateFlow

/**
 * What the ad reporters share: the launch link, the init params and which channels are closed.
 */
interface AdContext {
    val launchUri: Uri?

    val initParamsFlow: StateFlow<AdInitParams?>

    fun setLaunchUri(uri: Uri?)

    fun setLaunchDeepLink(source: Int, uri: Uri?, attributes: Map<String, String>?, errorMessage: String?)

    fun isReporterClosed(type: String): Boolean

    /** Whether the channel's config lets this event go out (report switch and whitelist). */
    fun needReport(reportType: String, eventName: String): Boolean
}

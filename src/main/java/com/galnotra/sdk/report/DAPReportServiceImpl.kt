/*
 * Sends ad events, login, register and game activity callbacks to each reporter of the report
 * context. Events are filtered by each channel's whitelist and renamed per channel from the report
 * config. Activity create and new-intent callbacks skip invokeOnReady and record the launch uri
 * from the intent data.
 */
package com.galnotra.sdk.report

import android.app.Activity
import android.content.Intent
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.report.BaseReportStrategy
import com.galnotra.sdk.base.report.DAPReportService
import com.galnotra.sdk.base.report.ReportContext
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.report.dap.DAPEvent
import com.galnotra.sdk.report.dap.DAPPurchaseEvent
import com.galnotra.sdk.report.dap.DapBaseEvent

/**
 * The legacy (non-AdKit) ad reporting: events and game-activity callbacks go to the running
 * reporters of [ReportContextImpl]; events wait until the reporters have started. The launch uri
 * is taken from the game activity's intents.
 */
class DAPReportServiceImpl(
    private val sdkContext: SDKContext,
    private val context: ReportContextImpl,
) : DAPReportService {
    private val TAG = "DAPReportService"

    override val reportContext: ReportContext get() = context

    override fun sendDAPEvent(event: DapBaseEvent) {
        // A purchase event with an empty name is sent as "Purchase".
        val name = when (event) {
            is DAPPurchaseEvent -> event.eventName.ifEmpty { "Purchase" }
            is DAPEvent -> event.eventName
        }
        // The event's params are copied, so adding order_id leaves the caller's map unchanged.
        val params = event.params?.toMutableMap() ?: mutableMapOf()
        if (event is DAPPurchaseEvent && event.orderId.isNotBlank()) params["order_id"] = event.orderId
        context.invokeOnReady {
            context.invokeOnReporters {
                // reportType here belongs to the current reporter; a reporter whose whitelist
                // excludes the event is skipped.
                if (!inWhiteList(reportType, name)) return@invokeOnReporters
                val (realName, token) = realName(reportType, name)
                // An adjust event needs an alias and a token. An adjust event missing from the map
                // gives ("", "") and is logged and skipped, while other channels fall back to the
                // original name.
                if (realName.isEmpty() || (reportType == "adjust" && token.isEmpty())) {
                    LLog.d(TAG, "sendDAPEvent: no event name for $name, type = $reportType")
                    return@invokeOnReporters
                }
                when (event) {
                    is DAPPurchaseEvent -> reportWithRevenue(realName, token, event.currency, event.revenue, params)
                    is DAPEvent -> report(realName, token, params)
                }
            }
        }
    }

    override fun reportLogin(user: User) {
        // Login goes only to reporters whose whitelist allows "sdklogin"; register uses
        // "activation".
        context.invokeOnReady { context.invokeOnReporters { if (inWhiteList(reportType, "sdklogin")) reportLogin(user) } }
    }

    override fun reportRegister(user: User) {
        context.invokeOnReady { context.invokeOnReporters { if (inWhiteList(reportType, "activation")) reportRegister(user) } }
    }

    override fun onGameActivityCreate(activity: Activity) {
        // The launch uri is stored before the reporters see the activity, without waiting for
        // readiness.
        context.setLaunchUri(activity.intent?.data)
        context.invokeOnReporters { onGameActivityCreate(activity) }
    }

    override fun onGameActivityResume(activity: Activity) {
        context.invokeOnReady { context.invokeOnReporters { onGameActivityResume(activity) } }
    }

    override fun onGameActivityPause(activity: Activity) {
        context.invokeOnReady { context.invokeOnReporters { onGameActivityPause(activity) } }
    }

    override fun onGameActivityNewIntent(activity: Activity, intent: Intent) {
        // The new intent's data, possibly null, is passed as the launch uri.
        context.setLaunchUri(intent.data)
        context.invokeOnReporters { onGameActivityNewIntent(activity, intent) }
    }

    /** With the channel's whitelist on, only listed events (any case) go out. */
    private fun inWhiteList(reportType: String, eventName: String): Boolean {
        // No report config, or a channel absent from the ad channel map, lets every event through.
        val channel = SDKConfig.configParams.reportJsonInfo?.adChannelMap?.get(reportType) ?: return true
        // Matching ignores case: with the whitelist on, "Purchase" passes for an entry "purchase".
        // A null list blocks every event.
        return !channel.enableWhitelist || channel.whiteList?.any { it.equals(eventName, true) } == true
    }

    /** The channel's own name (and, for adjust, token) for an event, from the report config. */
    private fun realName(reportType: String, eventName: String): Pair<String, String> {
        val info = SDKConfig.configParams.reportJsonInfo ?: return eventName to ""
        // Adjust matches the name ignoring case and takes its alias and token. Firebase, appsflyer
        // and tiktok map by exact name, with the original name as fallback.
        return when (reportType) {
            "adjust" -> info.adjustReportJsonInfoMap.entries.firstOrNull { it.key.equals(eventName, true) }?.value
                ?.let { (it["alias"] ?: "") to (it["token"] ?: "") } ?: ("" to "")
            "firebase" -> (info.fireBaseReportJsonInfoMap[eventName] ?: eventName) to ""
            "appsflyer" -> (info.appFlyerReportMap[eventName] ?: eventName) to ""
            "tiktok" -> (info.tiktokReportMap[eventName] ?: eventName) to ""
            else -> eventName to ""
        }
    }
}

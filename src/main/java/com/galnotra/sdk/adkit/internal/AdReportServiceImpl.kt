/*
 * Routes host-app actions, which arrive as string-keyed maps, to the ad reporter plugins held by
 * AdContextImpl, and mirrors account and custom events to an SDK callback. dispatch checks and
 * casts the params, then calls the typed lifecycle, register, login or event methods. Create and
 * new-intent store the launch URI and call the reporters at once; resume, pause, register, login
 * and custom events run their reporter calls inside invokeOnReady. sendDAPEvent filters each
 * plugin through the whitelist, a resolved real event name and, for "adjust", a token, then passes
 * the event to thirdSLSReport. For purchases it may also commit the order through
 * AdPurchaseService, depending on AdConfig.
 */
package com.galnotra.sdk.adkit.internal

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.galnotra.sdk.adkit.AdBaseEvent
import com.galnotra.sdk.adkit.AdEvent
import com.galnotra.sdk.adkit.AdPurchaseEvent
import com.galnotra.sdk.adkit.api.AdConfig
import com.galnotra.sdk.adkit.api.BaseAdStrategy
import com.galnotra.sdk.adkit.api.nullIfNotInWhite
import com.galnotra.sdk.adkit.model.AdUserInfo
import com.galnotra.sdk.adkit.purchase.AdPurchaseService
import com.galnotra.sdk.base.adapi.AdParamsProvider
import com.galnotra.sdk.base.adapi.AdParkBridgeService
import com.galnotra.sdk.base.adapi.AdSDKCallback
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.LLog
import java.util.Locale
import kotlinx.coroutines.flow.first

/**
 * Keeps no mutable state of its own; all state lives in adContext or comes from ServiceManager
 * lookups.
 */
class AdReportServiceImpl(private val adContext: AdContextImpl) : AdReportService,
    AdParkBridgeService {
    companion object {
        private const val TAG = "AdReportService"
    }

    /**
     * If a param is missing or has the wrong type, the safe cast gives null, so the action is
     * logged and skipped rather than throwing; unknown actions are only logged.
     */
    override fun dispatch(action: String, params: Map<String, Any?>) {
        when (action) {
            "activity_create" -> {
                val activity = params["activity"] as? Activity
                if (activity == null) {
                    LLog.w(TAG, "ACTION_ACTIVITY_CREATE invalid params: activity is null or not Activity")
                    return
                }
                onGameActivityCreate(activity)
            }
            "activity_new_intent" -> {
                val activity = params["activity"] as? Activity
                val intent = params["intent"] as? Intent
                if (activity == null || intent == null) {
                    LLog.w(TAG, "ACTION_ACTIVITY_NEW_INTENT invalid params: activity or intent is invalid")
                    return
                }
                onGameActivityNewIntent(activity, intent)
            }
            "activity_resume" -> {
                val activity = params["activity"] as? Activity
                if (activity == null) {
                    LLog.w(TAG, "ACTION_ACTIVITY_RESUME invalid params: activity is null or not Activity")
                    return
                }
                onGameActivityResume(activity)
            }
            "activity_pause" -> {
                val activity = params["activity"] as? Activity
                if (activity == null) {
                    LLog.w(TAG, "ACTION_ACTIVITY_PAUSE invalid params: activity is null or not Activity")
                    return
                }
                onGameActivityPause(activity)
            }
            "register" -> {
                // Account data is read when the action is dispatched, and the purchase service is
                // restarted only after the report calls are issued.
                val user = buildAdUserInfo()
                reportRegister(user)
                restartPurchaseService()
            }
            "login" -> {
                val user = buildAdUserInfo()
                reportLogin(user)
                restartPurchaseService()
            }
            "track_event" -> {
                handleTrackEvent(params)
            }
            else -> {
                LLog.w(TAG, "Unknown action: $action")
            }
        }
    }

    private fun handleTrackEvent(params: Map<String, Any?>) {
        val eventName = params["event_name"]?.toString()?.takeIf { it.isNotBlank() }
        if (eventName == null) {
            LLog.w(TAG, "handleTrackEvent invalid params: event_name is empty")
            return
        }
        // Only a boxed Double passes this cast, so a revenue of Int 5 becomes null and the event
        // falls back to a plain AdEvent.
        val revenue = params["revenue"] as? Double
        val currency = params["currency"]?.toString()
        val orderId = params["order_id"]?.toString() ?: ""
        // Defaults to 0 when the value is missing or is not an Int.
        val dapSource = params["dap_source"] as? Int ?: 0
        // Entries with null or blank keys are dropped, null values become "", and every value is
        // stringified; e.g. {"lvl": 3, null: "x", "k": null} becomes {"lvl": "3", "k": ""}.
        @Suppress("UNCHECKED_CAST")
        val customParams = (params["event_params"] as? Map<*, *>)?.let { paramsMap ->
            paramsMap.mapNotNull { (key, value) ->
                val keyStr = key?.toString()?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                keyStr to (value?.toString() ?: "")
            }.toMap()
        }
        // A purchase needs both a revenue and a non-blank currency; e.g. revenue 4.99 with
        // currency "" is sent as an AdEvent.
        val event = if (revenue != null && !currency.isNullOrBlank()) {
            AdPurchaseEvent(eventName, currency, revenue, orderId)
        } else {
            AdEvent(eventName)
        }
        // An empty map is stored as null.
        event.params = customParams?.takeIf { it.isNotEmpty() }
        sendDAPEvent(event, dapSource)
    }

    private fun restartPurchaseService() {
        // Does nothing when no AdPurchaseService is registered.
        ServiceManager.instance.get(AdPurchaseService::class.java)?.restart()
    }

    /**
     * These getters look the service up on each access, so a service registered later is still
     * found.
     */
    private val adCallback: AdSDKCallback?
        get() = ServiceManager.instance.get(AdSDKCallback::class.java)

    private val adParamsProvider: AdParamsProvider?
        get() = ServiceManager.instance.get(AdParamsProvider::class.java)

    override val launchUri: Uri?
        get() = adContext.launchUri

    override suspend fun awaitInitParamsReady() {
        // Suspends until initParamsFlow yields its first non-null value; that value itself is
        // discarded.
        adContext.initParamsFlow.first { it != null }
    }

    private fun buildAdUserInfo(): AdUserInfo {
        // Without a provider every field takes its default; an app_uid stored as an Int also fails
        // the Long cast and becomes 0.
        val accountParams = adParamsProvider?.accountParams ?: emptyMap()
        return AdUserInfo(
            appUid = accountParams["app_uid"] as? Long ?: 0L,
            openId = accountParams["open_id"]?.toString() ?: "",
            platOpenId = accountParams["plat_openid"]?.toString() ?: "",
            gmOpenId = accountParams["gm_open_id"]?.toString() ?: "",
            loginType = accountParams["login_type"]?.toString() ?: "",
            lastLoginTime = accountParams["last_login_time"] as? Long ?: 0L,
        )
    }

    override fun onGameActivityCreate(activity: Activity) {
        // The URI is stored before the plugins are notified; an intent without data stores null.
        adContext.setLaunchUri(activity.intent.data)
        adContext.invokeOnReporters { plugin: BaseAdStrategy ->
            plugin.onGameActivityCreate(
                activity,
            )
        }
    }

    override fun onGameActivityNewIntent(activity: Activity, newIntent: Intent) {
        adContext.setLaunchUri(newIntent.data)
        adContext.invokeOnReporters { plugin: BaseAdStrategy ->
            plugin.onGameActivityNewIntent(activity, newIntent) }
    }

    override fun onGameActivityResume(activity: Activity) {
        // Unlike create and new-intent, resume and pause reach the reporters only through
        // invokeOnReady.
        adContext.invokeOnReady { adContext.invokeOnReporters { plugin: BaseAdStrategy ->
            plugin.onGameActivityResume(
                activity,
            )
        } }
    }

    override fun onGameActivityPause(activity: Activity) {
        adContext.invokeOnReady {
            adContext.invokeOnReporters { plugin: BaseAdStrategy ->
                plugin.onGameActivityPause(
                    activity,
                )
            }
        }
    }

    override fun reportRegister(user: AdUserInfo) {
        // 注册
        adContext.invokeOnReady {
            // Plugins for which nullIfNotInWhite returns null for "activation" are skipped.
            adContext.invokeOnReporters { plugin: BaseAdStrategy ->
                plugin.nullIfNotInWhite(
                    adContext, "activation",
                )?.reportRegister(user)
            }
        }
        // Runs outside invokeOnReady, so the callback sees the registration whether or not the
        // reporters have run yet.
        thirdSLSReport("activation", mapOf("event_value1" to user.appUid.toString()))
    }

    override fun reportLogin(user: AdUserInfo) {
        // 登陆
        adContext.invokeOnReady {
            // Same whitelist filter as registration, keyed by "sdklogin".
            adContext.invokeOnReporters { plugin: BaseAdStrategy ->
                plugin.nullIfNotInWhite(
                    adContext, "sdklogin",
                )?.reportLogin(user)
            }
        }
        thirdSLSReport("sdklogin", mapOf("event_value1" to user.appUid.toString()))
    }

    override fun sendDAPEvent(event: AdBaseEvent, dapSource: Int) {
        // Works on a copy, so adding order_id never changes event.params.
        val params = event.params?.toMutableMap() ?: mutableMapOf()

        // determine logical event
        var logicalEvent: String = ""
        // True only for AdEvent; it later chooses the SLS event name.
        val isInternal = event is AdEvent
        if (event is AdEvent) {
            logicalEvent = event.eventName
        } else if (event is AdPurchaseEvent) {
            // A purchase with a null or empty name is reported under the logical name "Purchase".
            logicalEvent = event.eventName ?: ""
            if (TextUtils.isEmpty(logicalEvent)) {
                logicalEvent = "Purchase"
            }
            if (event.orderId.isNotBlank()) {
                params["order_id"] = event.orderId
            }
        }
        adContext.invokeOnReady {
            adContext.invokeOnReporters { plugin: BaseAdStrategy ->
                if (plugin.nullIfNotInWhite(adContext, logicalEvent) == null) {
                    return@invokeOnReporters
                }
                // The pair holds the plugin-specific event name first and its token second, and
                // both are passed on to report.
                val nameToken = adContext.getAdEventRealName(plugin.reportType, logicalEvent)
                if (TextUtils.isEmpty(nameToken.first)) {
                    LLog.d(
                        TAG,
                        "sendDAPEvent event_name is null, type = ${plugin.reportType}"
                    )
                    return@invokeOnReporters
                }
                // The token is required only when the reportType is "adjust"; other plugins may
                // get a null token.
                if ("adjust" == plugin.reportType) {
                    val token = nameToken.second
                    if (token.isNullOrBlank()) {
                        LLog.w(TAG, "adjust event token is empty.")
                        return@invokeOnReporters
                    }
                }

                if (event is AdEvent) {
                    plugin.report(nameToken.first, nameToken.second, params)
                } else if (event is AdPurchaseEvent) {
                    plugin.reportWithRevenue(nameToken.first, nameToken.second, event.currency, event.revenue, params)
                }
            }
        }
        // the SLS report gets its own copy, so currency and revenue stay out of the reporters' params
        val slsParams = params.toMutableMap()
        // Purchases always use "purchase" here, whatever their logical name; e.g. an event named
        // "vip_buy" goes to the reporters as vip_buy but to the callback as purchase, with revenue
        // 4.99 sent as "4.99".
        var finalEvent = ""
        if (isInternal) {
            finalEvent = logicalEvent
        } else if (event is AdPurchaseEvent) {
            finalEvent = "Purchase".lowercase(Locale.ROOT)
            slsParams.put("currency", event.currency)
            slsParams.put("revenue", event.revenue.toString())
        }

        thirdSLSReport(finalEvent, slsParams, dapSource)

        if (event is AdPurchaseEvent) {
            // The order is committed only when the flag is false and orderId is non-blank. This
            // happens right after the invokeOnReady call returns.
            if (!AdConfig.isReportPurchaseFromDap) {
                // 购买不由 DAP 上报时，由 SDK 提交订单
                if (event.orderId.isNotBlank()) {
                    ServiceManager.instance.get(AdPurchaseService::class.java)?.commitOrder(event.orderId)
                }
            }
        }
    }

    /**
     * Iterates AdPluginManager.validPlugins rather than the reporters. needReport is only passed
     * on as isReport, so the callback is called for every plugin. An exception is logged and also
     * ends the loop for the remaining plugins.
     */
    private fun thirdSLSReport(
        eventName: String,
        logParameters: Map<String, String>,
        dapSource: Int = 0,
    ) {
        try {
            for (plugin in AdPluginManager.validPlugins) {
                val isReport = adContext.needReport(plugin.reportType, eventName)
                LLog.d(TAG, "thirdSLSReport $eventName, ${plugin.reportType}, success $isReport, dap_source $dapSource")
                adCallback?.thirdSLSReport(plugin.reportType, eventName, logParameters, dapSource, isReport)
            }
        } catch (e: Exception) {
            LLog.e(TAG, "thirdSLSReport error! $eventName", e)
        }
    }

    /**
     * Returns a fixed version string.
     */
    override fun getAdVersion(): String {
        // 获取 kit 版本 code
        return "0.2.2"
    }
}

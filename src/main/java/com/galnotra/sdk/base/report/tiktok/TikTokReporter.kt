/*
 * Forwards this SDK's report calls to the TikTok Business SDK. start initializes and starts TikTok
 * tracking on the UI thread, but only when a TikTok app id is configured. report looks up each
 * internal event name in the configured tiktokReportMap. If the mapped value is a standard
 * EventName, the event is sent bare. Otherwise a content or custom event is built from JSON
 * carried in event_value5. Revenue goes out as a purchase event and registration as REGISTRATION,
 * and every reporting failure is logged rather than thrown.
 */
package com.galnotra.sdk.base.report.tiktok

import android.text.TextUtils
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.report.BaseReportStrategy
import com.galnotra.sdk.base.report.ReportContext
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.runOnUiThread
import com.galnotra.sdk.context.SDKContext
import com.tiktok.TikTokBusinessSdk
import com.tiktok.appevents.base.EventName
import com.tiktok.appevents.base.TTBaseEvent
import com.tiktok.appevents.contents.TTAddToCartEvent
import com.tiktok.appevents.contents.TTAddToWishlistEvent
import com.tiktok.appevents.contents.TTCheckoutEvent
import com.tiktok.appevents.contents.TTContentsEventConstants
import com.tiktok.appevents.contents.TTPurchaseEvent
import com.tiktok.appevents.contents.TTViewContentEvent
import org.json.JSONObject

class TikTokReporter(reportType: String): BaseReportStrategy(reportType) {

    companion object {
        private const val TAG = "TikTokReporter"
    }

    override fun start(
        sdkContext: SDKContext,
        reportContext: ReportContext
    ) {
        val ttAppId = SDKConfig.configParams.tiktokAdsAppId
        LLog.d(TAG, "onCreate context = ${SDKConfig.context}, ttAppId = $ttAppId")
        // A null or blank TikTok app id means TikTok's SDK is never initialized here.
        if (!ttAppId.isNullOrBlank()) {
            SDKConfig.context?.run {
                runOnUiThread {
                    // The app id handed to TikTok is the host package name, while the
                    // TikTok-specific id goes to setTTAppId.
                    val ttConfig = TikTokBusinessSdk.TTConfig(SDKConfig.context)
                        .setAppId(SDKConfig.context!!.packageName)
                        .setTTAppId(ttAppId)
                    if (SDKConfig.isDebug) {
                        ttConfig.openDebugMode()
                        ttConfig.setLogLevel(TikTokBusinessSdk.LogLevel.DEBUG)
                    }
                    TikTokBusinessSdk.initializeSdk(ttConfig)
                    TikTokBusinessSdk.startTrack()
                    LLog.d(TAG, "=====Init Finish=====")
                }
            }
        }
    }

    override fun report(
        eventName: String,
        token: String?,
        parameters: Map<String, String?>?
    ) {
        LLog.d(
            TAG,
            "eventName = $eventName, parameters = $parameters"
        )
        val realTikTokEventParams = SDKConfig.configParams.tiktokReportMap
        try {
            /**
             * 不带参数的事件直接上报
             */
            val realTikTokEventName = getTiktokEventName(realTikTokEventParams[eventName])
            // A mapped value naming an EventName constant, such as "REGISTRATION", is tracked
            // without any properties.
            if (realTikTokEventName != null) {
                TikTokBusinessSdk.trackTTEvent(realTikTokEventName)
                // role_levelup sends a second DetailedLevel event whose value is event_value1;
                // with null parameters it goes out with no value.
                if ("role_levelup" == eventName) {
                    // 升级事件再多一个 DetailedLevel 事件
                    val ttEventBuilder = TTBaseEvent.newBuilder("DetailedLevel")
                    parameters?.let { ttEventBuilder.addProperty("value", it["event_value1"]) }
                    TikTokBusinessSdk.trackTTEvent(ttEventBuilder.build())
                }
                return
            }
            /**
             * 带参数的事件建新的 Event 上报
             */
            val ttFuncName = realTikTokEventParams[eventName]
            // Null unless the mapped value equals one of the TiktokEventFunc names exactly, e.g.
            // "TTCheckoutEvent".
            val tiktokEventFunc = TiktokEventFunc.fromType(ttFuncName)
            // A missing or malformed event_value5 falls back to an empty object, so the event is
            // sent with no properties.
            val jsonStr = parameters?.get("event_value5") ?: "{}"
            val customData = try {
                JSONObject(jsonStr)
            } catch (ex: Exception) {
                JSONObject()
            }
            LLog.d(
                TAG,
                "func = $tiktokEventFunc, custom data is $customData"
            )
            // TTPurchaseEvent has no branch of its own, so it lands in the else case as a base
            // event named "TTPurchaseEvent".
            val ttEvent = when (tiktokEventFunc?.funcName) {
                TiktokEventFunc.TTViewContentEvent.funcName ->
                    wrapParams(TTViewContentEvent.newBuilder(), customData)
                TiktokEventFunc.TTAddToCartEvent.funcName ->
                    wrapParams(TTAddToCartEvent.newBuilder(), customData)
                TiktokEventFunc.TTCheckoutEvent.funcName ->
                    wrapParams(TTCheckoutEvent.newBuilder(), customData)
                TiktokEventFunc.TTAddToWishlistEvent.funcName ->
                    wrapParams(TTAddToWishlistEvent.newBuilder(), customData)
                else -> {
                    // With no mapping at all, the event is tracked under the internal event name
                    // itself.
                    val newEventName = ttFuncName ?: eventName
                    wrapParams(TTBaseEvent.newBuilder(newEventName), customData)
                }
            }
            TikTokBusinessSdk.trackTTEvent(ttEvent)
        } catch (e: Exception) {
            LLog.re(TAG, "report exception", e)
        }
    }

    override fun reportWithRevenue(
        name: String,
        token: String?,
        currency: String,
        revenue: Double,
        parameters: Map<String, String?>?
    ) {
        LLog.d(
            TAG,
            "reportWithRevenue currency = $currency, revenue = $revenue"
        )
        try {
            // valueOf throws for any code that is not a Currency constant, so that purchase is
            // only logged and not sent; parameters are not used here.
            val ttCurrency = TTContentsEventConstants.Currency.valueOf(currency)
            val event: TTBaseEvent = TTPurchaseEvent.newBuilder()
                .setCurrency(ttCurrency)
                .setValue(revenue).build()
            TikTokBusinessSdk.trackTTEvent(event)
        } catch (e: Exception) {
            LLog.re(TAG, "reportWithRevenue exception", e)
        }
    }

    override fun reportRegister(user: User) {
        LLog.d(
            TAG,
            "reportRegister"
        )
        try {
            TikTokBusinessSdk.trackTTEvent(EventName.REGISTRATION)
        } catch (e: Exception) {
            LLog.e(TAG, "reportRegister exception", e)
        }
    }

    /**
     * Copies only keys starting with "tt_", matched case-insensitively, and strips that prefix.
     * For example, {"tt_content_id":"42","level":3} yields a single property content_id=42.
     */
    private fun wrapParams(builder: TTBaseEvent.Builder, data: JSONObject): TTBaseEvent {
        val keys = data.keys()
        keys.forEach {
            if (it.startsWith("tt_", true)) {
                builder.addProperty(it.replaceFirst("tt_", "", true), data[it])
            }
        }
        return builder.build()
    }

    /**
     * Null or empty names and names that match no EventName constant return null, which sends
     * report down its custom-event path.
     */
    private fun getTiktokEventName(eventName: String?): EventName? {
        if (TextUtils.isEmpty(eventName)) {
            return null
        } else {
            return try {
                EventName.valueOf(eventName!!)
            } catch (e: Exception) {
                LLog.e(
                    TAG,
                    "getTiktokEventName exception",
                    e
                )
                null
            }
        }
    }
}

/*
 * Forwards the SDK's analytics events to the Facebook app-events logger, renaming and remapping
 * parameters according to a per-event JSON config. start either turns off automatic app-event
 * logging when this reporter is closed, or initializes the Facebook SDK, creates the logger and
 * loads the config. In both cases it passes the Firebase messaging token to Facebook as the push
 * registration id. report and reportWithRevenue build a name and Bundle through makeReportBundle
 * and drop the event when no logger exists. Activity creation and new intents trigger a deferred
 * app-link fetch that stores the target URI in the AdContext when none is set yet.
 */
package com.galnotra.sdk.adkit.report.facebook

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.facebook.applinks.AppLinkData
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.galnotra.sdk.adkit.api.AdConfig
import com.galnotra.sdk.adkit.api.AdContext
import com.galnotra.sdk.adkit.api.BaseAdStrategy
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import java.math.BigDecimal
import java.util.Currency
import org.json.JSONException
import org.json.JSONObject

/**
 * 第三方广告数据上报实现类
 *
 */


class FacebookAdReporter(reportType: String) : BaseAdStrategy(reportType) {

    private val TAG = "FacebookAdReporter"
    /**
     * Stays null when start returns early, when the reporter is closed, or when newLogger throws,
     * and every report call is then silently skipped.
     */
    private var appEventsLogger: AppEventsLogger? = null

    /**
     * Kept from start so that fetchAppLink can read and set the launch URI; it is null before
     * start runs.
     */
    private var mAdContext: AdContext? = null

    override val switchControlBySelf: Boolean = true

    /**
     * Config keyed by incoming event name, where each entry may hold an alias, a params array of
     * replacement key names and a default object of fixed values; it stays null if parsing fails.
     */
    private var mEventConfig: JSONObject? = null

    override fun start(sdkContext: SDKContext, adContext: AdContext) {
        mAdContext = adContext
        val application = sdkContext.application
        if (application == null) {
            LLog.d(TAG, "application is null")
            return
        }
        // A closed reporter creates no logger and loads no config, but it still runs the Firebase
        // token step below.
        if (adContext.isReporterClosed(reportType)) {
            LLog.d(TAG, "FacebookReporter is closed")
            FacebookSdk.setAutoLogAppEventsEnabled(false)
        } else {
            // The guard means a second start does not initialize an SDK that is already set up.
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(application)
            }
            FacebookSdk.setAutoLogAppEventsEnabled(true)
            AppEventsLogger.activateApp(application)
            try {
                appEventsLogger = AppEventsLogger.newLogger(application)
            } catch (e: NullPointerException) {
                LLog.w(TAG, "AppEventsLogger is NullPointerException:$e")
            }
            getFacebookEventConfig()
        }
        try {
            FirebaseApp.initializeApp(application)
            FirebaseMessaging.getInstance().token
                .addOnSuccessListener(object : OnSuccessListener<String> {
                    override fun onSuccess(token: String) {
                        AppEventsLogger.setPushNotificationsRegistrationId(token)
                        LLog.d(TAG, "onSuccess: getToken")
                    }
                })
        } catch (e: Exception) {
            LLog.w(TAG, "facebook initializeApp is Exception:", e)
        }
    }

    private fun getFacebookEventConfig() {
        try {
            // Parse failures are only logged, which leaves mEventConfig as it was, so
            // makeReportBundle passes parameters through unchanged.
            val fbString = AdConfig.adReportJson?.getFaceBookReportJson() ?: ""
            mEventConfig = JSONObject(fbString)
        } catch (e: JSONException) {
            LLog.re(TAG, "=== getFacebookEventConfig fail === $e")
        }
    }

    private fun fetchAppLink(context: Context) {
        val adContext = mAdContext
        // The fetch runs only while no launch URI is known, so a deferred link never replaces one
        // that is already set; the handler is called back asynchronously.
        if (adContext != null && adContext.launchUri == null) {
            AppLinkData.fetchDeferredAppLinkData(
                context,
                object : AppLinkData.CompletionHandler {
                    override fun onDeferredAppLinkDataFetched(appLinkData: AppLinkData?) {
                        LLog.d(TAG, "onDeferredAppLinkDataFetched: ")
                        if (appLinkData != null) {
                            adContext.setLaunchUri(appLinkData.targetUri)
                        }
                    }
                })
        }
    }

    /**
     * Both creation and new intents call fetchAppLink, which skips the fetch once a launch URI
     * exists.
     */
    override fun onGameActivityCreate(activity: Activity) {
        val context = activity.applicationContext
        fetchAppLink(context)
    }

    override fun onGameActivityNewIntent(activity: Activity, newIntent: Intent) {
        val context = activity.applicationContext
        fetchAppLink(context)
    }

    /**
     * Example: with config
     * {"lv_up":{"alias":"fb_lv","params":["lv","stage"],"default":{"src":"g"}}} and parameters
     * a=3, b=7, c=9 in that iteration order, the result is name fb_lv and bundle lv=3, stage=7,
     * src=g, and c is dropped.
     */
    private fun makeReportBundle(name: String, parameters: Map<String, String>?): ReportParams {
        var name = name
        LLog.d(TAG, "makeReportBundle: name = $name")
        val param = Bundle()
        // Only configured events are renamed or remapped; any other event goes to the else branch,
        // which copies the non-empty pairs as they are.
        if (mEventConfig?.has(name) == true) {
            val eventObj = mEventConfig?.optJSONObject(name)
            // If the entry has no alias, the event keeps its incoming name.
            name = eventObj?.optString("alias", name) ?: name
            val arrayOfKeys = if (eventObj != null) eventObj.optJSONArray("params") else null
            if (parameters != null && !parameters.isEmpty()) {
                // Without a params array, the non-empty pairs are copied under their own keys.
                if (arrayOfKeys == null || arrayOfKeys.length() <= 0) {
                    for (key in parameters.keys) {
                        val value = parameters[key]
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            param.putString(key, value)
                        }
                    }
                } else {
                    // Mapping is by position in the map's iteration order, and i advances for
                    // every key, empty ones included; the original key is the fallback name, and
                    // the loop stops once the keys outnumber the array entries.
                    var i = 0
                    for (key in parameters.keys) {
                        if (!TextUtils.isEmpty(key)) {
                            val value = parameters[key]
                            if (i < arrayOfKeys.length()) {
                                if (!TextUtils.isEmpty(value)) {
                                    param.putString(arrayOfKeys.optString(i, key), value)
                                }
                            } else {
                                break
                            }
                        }
                        i++
                    }
                }
            }
            // Defaults are written after the mapped parameters, so a default overwrites a mapped
            // value that has the same key; values of types not listed here, such as nested
            // objects, are ignored.
            val defaultObj = if (eventObj != null) eventObj.optJSONObject("default") else null
            if (defaultObj != null && defaultObj.length() > 0) {
                val keys = defaultObj.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = defaultObj.opt(key)
                    if (value is Boolean) {
                        param.putBoolean(key, value)
                    } else if (value is Int) {
                        param.putInt(key, value)
                    } else if (value is Long) {
                        param.putLong(key, value)
                    } else if (value is Float) {
                        param.putFloat(key, value)
                    } else if (value is Double) {
                        param.putDouble(key, value)
                    } else if (value is String) {
                        param.putString(key, value)
                    }
                }
            }
        } else if (parameters != null && !parameters.isEmpty()) {
            for (key in parameters.keys) {
                if (TextUtils.isEmpty(key)) {
                    continue
                }
                val value = parameters[key]
                if (!TextUtils.isEmpty(value)) {
                    param.putString(key, value)
                }
            }
        }
        val params = ReportParams()
        params.name = name
        params.bundle = param
        return params
    }

    override fun report(name: String, token: String?, parameters: Map<String, String>?) {
        LLog.d(TAG, "report name = $name")
        if (TextUtils.isEmpty(name)) {
            LLog.d(TAG, "report name is null")
            return
        }
        // When start created no logger, nothing is built or logged.
        appEventsLogger?.let {
            val params = makeReportBundle(name, parameters)
            it.logEvent(params.name, params.bundle)
        }
    }

    override fun reportWithRevenue(
        name: String,
        token: String?,
        currency: String,
        revenue: Double,
        parameters: Map<String, String>?
    ) {
        LLog.d(TAG, "reportWithRevenue: name = $name, currency = $currency, revenue = $revenue")
        if (TextUtils.isEmpty(name)) {
            LLog.d(TAG, "reportWithRevenue name is null")
            return
        }
        appEventsLogger?.let {
            val params = makeReportBundle(name, parameters)

            // 设置 orderID
            parameters?.get("order_id")?.takeIf { p -> p.isNotEmpty() }?.let { orderID ->
                params.bundle?.putString("event_id", orderID)
                // order_id is removed only if makeReportBundle kept it under that name, while
                // event_id always comes from the raw parameters.
                params.bundle?.remove("order_id")
            }
            // The check uses the incoming name, not the alias, and is case-insensitive; other
            // events are logged under the possibly aliased name, with revenue as the value and
            // currency as a parameter.
            if ("Purchase".equals(name, true)) {
                it.logPurchase(
                    BigDecimal.valueOf(revenue),
                    Currency.getInstance(currency),
                    params.bundle
                )
            } else {
                params.bundle?.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency)
                it.logEvent(params.name, revenue, params.bundle)
            }
        }
    }

    /**
     * Carries the possibly aliased name and the Bundle out of makeReportBundle, which sets both
     * before it returns.
     */
    private class ReportParams {
        var name: String? = null
        var bundle: Bundle? = null
    }
}

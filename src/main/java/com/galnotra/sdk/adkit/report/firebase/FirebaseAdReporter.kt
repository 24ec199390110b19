/*
 * Forwards events to Firebase Analytics and hands the Firebase messaging token to an
 * AdParamsProvider found through ServiceManager. start creates the analytics instance, turns
 * collection on or off by the reporter's closed flag, and caches device identifiers. Each report
 * method returns early if start never set the instance. Event bundles carry the original name
 * under new_event_name plus the non-empty string parameters, and revenue events also add currency,
 * value, transaction id and the cached identifiers. Registration and login are logged as standard
 * events, with the login type as the method.
 */
package com.galnotra.sdk.adkit.report.firebase

import android.os.Bundle
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.galnotra.sdk.adkit.api.AdContext
import com.galnotra.sdk.adkit.api.BaseAdStrategy
import com.galnotra.sdk.adkit.model.AdUserInfo
import com.galnotra.sdk.base.adapi.AdParamsProvider
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext

/**
 * 第三方广告数据上报实现类
 *
 */


class FirebaseAdReporter(reportType: String) : BaseAdStrategy(reportType) {

    private val TAG = "FirebaseAdReporter"
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Read once in start and attached only to revenue events by wrapBundle; it stays null if start
     * returned early or threw before reaching it.
     */
    private var mAndroidId: String? = null
    private var mMacAdds: String? = null

    override val switchControlBySelf: Boolean = true

    /**
     * Looked up on every access, so a provider registered after start is still found; the result
     * may be null.
     */
    private val paramsProvider: AdParamsProvider?
        get() = ServiceManager.instance
            .get(AdParamsProvider::class.java)

    override fun start(sdkContext: SDKContext, adContext: AdContext) {
        val application = sdkContext.application
        if (application == null) {
            LLog.d(TAG, "application is null")
            return
        }
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(application)
            // A closed reporter still gets an instance with collection switched off, so report
            // calls still reach logEvent.
            if (adContext.isReporterClosed(reportType)) {
                mFirebaseAnalytics?.setAnalyticsCollectionEnabled(false)
            } else {
                mFirebaseAnalytics?.setAnalyticsCollectionEnabled(true)
            }
            mAndroidId = DeviceUtils.getAndroidId(application)
            mMacAdds = DeviceUtils.getMacAddress(application)
            // An exception anywhere in this block is only logged, and fields assigned before it
            // keep their values.
            FirebaseApp.initializeApp(application)
            FirebaseMessaging.getInstance().token
                .addOnSuccessListener { token ->
                    LLog.d("FirebaseReporterKit", "getToken token = $token")
                    token?.let {
                        paramsProvider?.putFirebaseToken(token)
                    }
                }
        } catch (e: Exception) {
            LLog.w(TAG, "FirebaseReporter==error==", e)
        }
    }

    override fun report(name: String, token: String?, parameters: Map<String, String>?) {
        LLog.d(TAG, "report name = $name")

        // The check also stops events that have an empty name.
        if (mFirebaseAnalytics == null || name.isEmpty()) {
            LLog.re(TAG, "report mFirebaseAnalytics is null or name is null")
            return
        }
        val bundle = Bundle()
        // 增加原始埋点名称
        bundle.putString("new_event_name", name)

        // Parameters are copied after new_event_name, so a parameter with that key replaces the
        // original name.
        parameters?.let {
            for (key in parameters.keys) {
                val value = parameters[key]
                if (key.isNotEmpty() && value?.isNotEmpty() == true) {
                    bundle.putString(key, value)
                }
            }
        }
        mFirebaseAnalytics?.logEvent(name, bundle)
    }

    override fun reportWithRevenue(
        name: String,
        token: String?,
        currency: String,
        revenue: Double,
        parameters: Map<String, String>?
    ) {
        LLog.d(TAG, "reportWithRevenue=$name=$currency=$revenue")
        if (name.isEmpty()) {
            LLog.d(TAG, "reportWithRevenue is null")
            return
        }
        if (mFirebaseAnalytics == null) {
            LLog.re(TAG, "reportRegister mFirebaseAnalytics is null")
            return
        }
        val bundle = Bundle()
        // 增加原始埋点名称
        bundle.putString("new_event_name", name)
        parameters?.let {
            for (key in parameters.keys) {
                val value = parameters[key]
                if (key.isNotEmpty() && value?.isNotEmpty() == true) {
                    bundle.putString(key, value)
                }
            }
        }
        // 增加币种字段
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency)
        // 收入金额
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, revenue)
        // Revenue is stored twice, under the standard VALUE key and under a plain revenue key.
        bundle.putDouble("revenue", revenue)


        // 设置 orderID
        parameters?.get("order_id")?.takeIf { p -> p.isNotEmpty() }?.let { orderID ->
            bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderID)
            // The copy from parameters above included order_id, so removing it leaves the id only
            // under TRANSACTION_ID.
            bundle.remove("order_id")
        }

        // Runs last, so the device identifiers replace any parameter named android_id or
        // mac_address.
        wrapBundle(bundle)

        mFirebaseAnalytics?.logEvent(name, bundle)
    }

    private fun wrapBundle(bundle: Bundle?) {
        // Identifiers that are still null are stored as null string values.
        bundle ?: return
        bundle.putString("android_id", mAndroidId)
        bundle.putString("mac_address", mMacAdds)
    }

    override fun reportRegister(user: AdUserInfo) {
        LLog.reportTraceLog(TAG, "reportRegister")
        if (mFirebaseAnalytics == null) {
            LLog.re(TAG, "reportRegister mFirebaseAnalytics is null")
            return
        }
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.METHOD, user.loginType)
        mFirebaseAnalytics?.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle)
        // The same bundle is logged twice, once as SIGN_UP and once as event_activation.
        mFirebaseAnalytics?.logEvent("event_activation", bundle)
    }

    override fun reportLogin(user: AdUserInfo) {
        LLog.reportTraceLog(TAG, "report login = ")
        if (mFirebaseAnalytics == null) {
            LLog.re(TAG, "reportLogin mFirebaseAnalytics is null")
            return
        }
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.METHOD, user.loginType)
        mFirebaseAnalytics?.logEvent(FirebaseAnalytics.Event.LOGIN, bundle)
    }
}

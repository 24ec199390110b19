/*
 * Connects the SDK's reporting strategy to the AppsFlyer SDK in two phases. initBeforeAgreement
 * stores the contexts, applies privacy and host settings, and initializes AppsFlyer with a shared
 * conversion listener. start then sets device, custom and consent data and starts tracking against
 * the game activity. report, reportWithRevenue and reportRegister forward events through logEvent,
 * and all of them drop an event when the context or dev key is missing or the reporter is closed.
 * Attribution callbacks publish raw conversion data to public observers and, when
 * afDeeplinkEnabled is set during init, pass the deep link and its attributes to the report
 * context.
 */
package com.galnotra.sdk.base.report.appsflyer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.appsflyer.AppsFlyerConsent
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.galnotra.sdk.base.config.AndroidResConfig
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.network.JsonConverter
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.report.BaseReportStrategy
import com.galnotra.sdk.base.report.ReportContext
import com.galnotra.sdk.common.constant.AttributionSource
import com.galnotra.sdk.common.util.ChannelUtil
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.ReportUtil
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.lifecycle.SDKUIState
import com.galnotra.sdk.presetdata.LLHLogPresetDataType
import com.galnotra.sdk.presetdata.PresetDataManager
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * AppsFlyer 数据打点。
 * 注意：
 * AppsFlyer 初始化在同意协议前执行，
 * 上报数据在同意协议后执行。
 */
class AppsFlyerReporter(
    reportType: String
) : BaseReportStrategy(reportType) {

    private var mSDKContext: SDKContext? = null
    /**
     * Set by initBeforeAgreement. Until then every isReporterClosed check falls back to false, and
     * deep-link results have nowhere to go.
     */
    private var mReportContext: ReportContext? = null
    private val TAG = "AppsFlyerReporter"
    /**
     * Filled by initAdditionalData and handed to AppsFlyer in initData. ConcurrentHashMap rejects
     * null keys and values, so each value is null-checked or given a fallback before it is put.
     */
    private val customDataMap = ConcurrentHashMap<String, Any>()
    /**
     * Assigned only in the success callback of AppsFlyerLib.start, so it stays null before that
     * callback runs or when start fails.
     */
    private var appsFlyerUID: String? = null // AF 自带的 Id
    /**
     * One-shot guard. compareAndSet lets only the first failed ordinary event per reporter
     * instance reach reportException, and later failures are only logged as warnings.
     */
    private val errorEventNotified = AtomicBoolean(false)
    /**
     * Same one-shot guard as above, used only for failures of the af_purchase event sent from
     * reportWithRevenue.
     */
    private val errorPurchaseNotified = AtomicBoolean(false)
    /**
     * Read once when the reporter is built. initAF, startAF, report and reportWithRevenue all
     * return early while it is null or blank.
     */
    private val devKey =
        AndroidResConfig.getConfigValue(SDKConfig.getContext(), "lilith_sdk_appsflyer_dev_key", "")

    @Volatile
    private var afDeeplinkEnabled = false

    override fun initBeforeAgreement(sdkContext: SDKContext, reportContext: ReportContext) {
        // Both contexts are stored before initAF registers the listener, so callbacks can already
        // reach mReportContext.
        mSDKContext = sdkContext
        mReportContext = reportContext
        initAF()
    }

    override fun onGameActivityNewIntent(activity: Activity, newIntent: Intent) {
        // 无Uri： 首次进入应用程序，无需使用 onNewIntent。
        if (newIntent.data != null) {
            // 带有Uri： 当应用程序在后台或前台时。 我们需要调用 onNewIntent。
            AppsFlyerLib.getInstance().performOnDeepLinking(newIntent, activity)
            // Replaces the activity's intent so that later reads of activity.intent see the
            // deep-link Uri instead of the original launch intent.
            activity.intent = newIntent
        }
    }

    override fun start(sdkContext: SDKContext, reportContext: ReportContext) {
        LLog.d(TAG, "start")
        // When mReportContext is not set yet, the reporter is treated as open.
        val closed = mReportContext?.isReporterClosed(reportType) ?: false
        if (closed) {
            LLog.d(TAG, "AF report closed.")
            return
        }
        startAF()
    }

    /**
     * One listener is shared by init for the lifetime of the reporter. Success paths forward
     * attributes only when deep linking is enabled, while both failure paths always call
     * tryNotifyOneLinkAttributes, which applies the same check itself.
     */
    private val conversionListener = object : AppsFlyerConversionListener {
        override fun onConversionDataSuccess(conversionData: Map<String, Any>?) {
            if (conversionData == null) return
            LLog.d(TAG, "onConversionDataSuccess: fields=${conversionData.size}, keys=${conversionData.keys}")
            // The broadcast happens before the deep-link flag is checked, so observers receive
            // conversion data in every mode.
            broadcastConversionData(conversionData)
            // Organic install vs Non-organic install
            val deeplinkEnabled = afDeeplinkEnabled
            if (!deeplinkEnabled) return
            val status = conversionData["af_status"] as? String
            val isFirstLaunch = conversionData["is_first_launch"] as? Boolean
            // Only a non-organic first launch forwards attributes. For example, af_status
            // "Non-organic" with is_first_launch true passes. With false, or with a missing or
            // non-Boolean value (where the as? cast gives null), the callback only logs.
            if (status == "Non-organic") {
                if (isFirstLaunch == true) {
                    // Values are converted with toString to fit the Map<String, String> parameter,
                    // and null values become an empty string.
                    val map = conversionData.mapValues { it.value?.toString() ?: "" }
                    tryNotifyOneLinkAttributes(map, null)
                } else {
                    LLog.d(TAG, "Conversion: Not First Launch")
                }
            } else {
                LLog.d(TAG, "Conversion: This is an organic install.")
            }
        }

        override fun onConversionDataFail(errorMessage: String?) {
            LLog.d(TAG, "error getting conversion data: $errorMessage")
            // Each failure path reports its own code to the third-party error log and still
            // notifies the report context, which then gets a null Uri together with the message.
            LLog.reportThirdErrorLog("appsflyer", "-999", errorMessage)
            tryNotifyOneLinkAttributes(null, errorMessage)
        }

        override fun onAppOpenAttribution(attributionData: Map<String, String>?) {
            if (attributionData == null) return
            val deeplinkEnabled = afDeeplinkEnabled
            // Unlike onConversionDataSuccess, nothing is broadcast here. App-open attribution is
            // ignored completely when deep linking is off.
            if (!deeplinkEnabled) return
            LLog.d(TAG, "onAppOpenAttribution: fields=${attributionData.size}, keys=${attributionData.keys}")
            val map: Map<String, String> = attributionData.mapValues { it.value ?: "" }
            tryNotifyOneLinkAttributes(map, null)
        }

        override fun onAttributionFailure(errorMessage: String?) {
            LLog.d(TAG, "error onAttributionFailure : $errorMessage")
            LLog.reportThirdErrorLog("appsflyer", "-998", errorMessage)
            tryNotifyOneLinkAttributes(null, errorMessage)
        }
    }

    /**
     * Broadcasts the raw conversion data as JSON to the attribution info listeners.
     */
    private fun broadcastConversionData(conversionData: Map<String, Any>) {
        try {
            // Any serialization or notify failure is caught below as a Throwable, so it never
            // propagates back into the AppsFlyer callback.
            val json = JsonConverter.toJson(conversionData)
            LLog.d(TAG, "broadcastConversionData: source=appsflyer, fields=${conversionData.size}")
            // Sends the JSON to public observers under command code 64, tagged with the AppsFlyer
            // attribution source.
            Observables.getPublic().notifyCmd(
                64,
                AttributionSource.APPSFLYER,
                json
            )
        } catch (e: Throwable) {
            LLog.e(TAG, "broadcastConversionData error", e)
        }
    }

    private fun tryNotifyOneLinkAttributes(
        attributionData: Map<String, String>?,
        errorMessage: String?,
    ) {
        val deeplinkEnabled = afDeeplinkEnabled
        // Checked here as well because both failure callbacks call this method without checking
        // the flag themselves.
        if (!deeplinkEnabled) return
        LLog.d(TAG, "========= tryNotifyOneLinkAttributes =========")
        try {
            val deepLink = attributionData?.get("link")
            LLog.d(TAG, "tryNotifyOneLinkAttributes: link = $deepLink, errorMessage = $errorMessage")
            // A missing or blank "link" gives a null Uri. Failures and link-less attributions
            // therefore reach setLaunchDeepLink the same way, and only errorMessage tells them
            // apart.
            val uri = if (deepLink.isNullOrBlank()) null else Uri.parse(deepLink)
            mReportContext?.setLaunchDeepLink(0, uri, attributionData, errorMessage)
        } catch (e: Exception) {
            LLog.e(TAG, "tryNotifyOneLinkAttributes", e)
            // Even when parsing fails, the report context still receives a call, with no Uri or
            // data and the exception message.
            mReportContext?.setLaunchDeepLink(0, null, null, e.message)
        }
    }

    private fun initAF() {
        LLog.d(TAG, "initAF: start")
        val context = SDKConfig.getContext() ?: run {
            LLog.w(TAG, "initAF: context is null")
            return
        }
        // Without a dev key, AppsFlyer is never initialized, and startAF and report will also
        // return early.
        if (devKey.isNullOrBlank()) {
            LLog.d(TAG, "initAF: dev_key is null")
            return
        }
        // All privacy, host, debug and deep-link settings are applied first, and init with the dev
        // key and conversionListener is the last call in the block.
        AppsFlyerLib.getInstance().apply {
            AppsFlyerLib.getInstance().setCollectIMEI(false)

            AppsFlyerLib.getInstance().setCollectAndroidID(false)

            // 控制SDK是否收集并广播有关设备网络数据的信息（例如WiFi，蜂窝网络）
            AppsFlyerLib.getInstance().setDisableNetworkData(true)

            // init 前设置 host
            val deepLinkEnabled = !SDKConfig.isForeign
            // The custom host is set only when the SDK is not in foreign mode.
            if (deepLinkEnabled) {
                LLog.d(TAG, "domestic report to appsflyer-cn.com")
                AppsFlyerLib.getInstance().setHost("", "appsflyer-cn.com")
            }

            setDebugLog(SDKConfig.isDebug)

            // 设置AppsFlyer深度链接模式：
            val mode = AndroidResConfig.getConfigValue(SDKConfig.getContext(), "lilith_sdk_deferred_deeplink_type", "")
            // Mode "af" enables the deep-link handling, and so does an empty value. Any other
            // value leaves it off, so attribution callbacks then only broadcast conversion data.
            afDeeplinkEnabled = mode == "af" || mode == ""
            LLog.d(TAG, "initAF: afDeeplinkEnabled=$afDeeplinkEnabled")
            init(devKey, conversionListener, context)
        }
    }

    private fun startAF() {
        LLog.d(TAG, "=========startAF=========")
        // Tracking needs the game activity. Without one, the failure is reported and
        // AppsFlyerLib.start is never called.
        val activity = SDKUIState.getInstance().getGameActivity()
        if (activity == null) {
            LLog.reportException(TAG, "Report", "activity is null.")
            return
        }
        LLog.d(TAG, "startAF: gameActivity=${activity?.javaClass?.name}@${System.identityHashCode(activity)} taskId=${activity?.taskId} isFinishing=${activity?.isFinishing}")
        val context = SDKConfig.getContext() ?: run {
            LLog.e(TAG, "context is null")
            return
        }
        if (devKey.isNullOrBlank()) {
            LLog.e(TAG, "AppsFlyerReporter dev_key is null")
            return
        }
        // initData and setupDMAConsent run before AppsFlyerLib.start, so their values are already
        // set when start runs.
        initData()
        setupDMAConsent()

        AppsFlyerLib.getInstance().start(activity, devKey, object : AppsFlyerRequestListener {
            override fun onSuccess() {
                // The UID is read only after a successful start and is passed on through
                // ReportUtil.reportExtraAfId.
                appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(context)
                LLog.d(
                    TAG,
                    "af start success. ad_id = $appsFlyerUID"
                )
                ReportUtil.reportExtraAfId(context, appsFlyerUID)
            }

            override fun onError(errorCode: Int, errorDesc: String) {
                LLog.e(TAG, "af start error: $errorCode, msg = $errorDesc")
            }
        })
    }

    private fun initData() {
        // The OAID is requested only outside foreign mode. The lambda sets it on AppsFlyer
        // whenever ReportUtil delivers the value.
        if (!SDKConfig.isForeign) {
            ReportUtil.getOaId(SDKConfig.getContext()) { oaid: String ->
                LLog.d(TAG, "af set oaid = $oaid")
                AppsFlyerLib.getInstance().setOaidData(oaid)
            }
        }
        // Fills customDataMap before setAdditionalData below passes it to AppsFlyer.
        initAdditionalData()
        AppsFlyerLib.getInstance().setDebugLog(SDKConfig.isDebug)
        AppsFlyerLib.getInstance().setAndroidIdData(DeviceUtils.getAndroidId(SDKConfig.getContext()))

        AppsFlyerLib.getInstance().setImeiData(DeviceUtils.getDeviceId(SDKConfig.getContext()))
        try {
            LLog.d(TAG, "initData: set custom data")
            AppsFlyerLib.getInstance().setAdditionalData(customDataMap)
        } catch (e: Exception) {
            LLog.d(TAG, "onCreate: setAdditional fail $e")
        }
    }

    /**
     * DMA consent: EEA users get GDPR consent data, all others non-GDPR consent data.
     */
    private fun setupDMAConsent() {
        val isEEA = SDKConfig.isEEA
        LLog.d(TAG, "[setupDMAConsent] isEEA=$isEEA")
        // EEA users get GDPR consent with both consent arguments set to true. Everyone else gets
        // non-GDPR consent.
        val consent = if (isEEA) {
            AppsFlyerConsent.forGDPRUser(true, true)
        } else {
            AppsFlyerConsent.forNonGDPRUser()
        }
        AppsFlyerLib.getInstance().setConsentData(consent)
    }

    private fun initAdditionalData() {
        try {
            // Each optional lookup below is skipped when it yields nothing. The inner try keeps a
            // failure in the channel or MAC lookup from skipping the channel info, Firebase id and
            // preset data that follow.
            customDataMap["server_pkg_name"] = DeviceUtils.getCbtPackageName()
            customDataMap["sdk_debug_mode"] = if (SDKConfig.isDebug) "dev" else "product"
            val ipV6 = ReportUtil.ipV6.value
            if (!ipV6.isNullOrBlank()) {
                customDataMap["dap_ipv6"] = ipV6
            }
            val dapInfo = ChannelUtil.getDapInfo(SDKConfig.getContext())
            try {
                if (dapInfo != null && dapInfo.isNotEmpty()) {
                    val aos_channel = dapInfo["aos_channel"]
                    if (aos_channel != null) {
                        customDataMap["aos_channel"] = aos_channel
                    }
                    val aos_adid = dapInfo["aos_adid"]
                    if (aos_adid != null) {
                        customDataMap["aos_adid"] = aos_adid
                    }
                    val game_id = dapInfo["game_id"]
                    if (game_id != null) {
                        customDataMap["game_id"] = game_id
                    }
                }
                // The elvis fallback is needed because the map cannot hold null.
                customDataMap["mac_address"] =
                    DeviceUtils.getMacAddress(SDKConfig.getContext()) ?: ""
            } catch (e: Exception) {
                LLog.e(TAG, "af initAdditionalData error!", e)
            }
            val channelInfo = ChannelUtil.getDAPChannelInfo(SDKConfig.getContext())
            if (!channelInfo.isNullOrBlank()) {
                customDataMap["channel_info"] = channelInfo
            }
            // fb 上报 安装归因信息
            if (SDKConfig.isForeign) {
                val installReferrer = ReportUtil.getFacebookAttributionInfo(SDKConfig.getContext())
                if (installReferrer.isNotBlank()) {
                    customDataMap["meta_install_referrer"] = installReferrer
                }
            }
            // putFirebaseId checks foreign mode itself, so for domestic builds it returns without
            // adding anything.
            putFirebaseId(customDataMap)
            // 通用上报信息 -dap
            val presetDataDap =
                PresetDataManager.getPresetData(LLHLogPresetDataType.DAP)
            // Preset DAP entries are merged last, so they overwrite any earlier key with the same
            // name.
            customDataMap.putAll(presetDataDap)
        } catch (e: Exception) {
            LLog.e(TAG, "af initAdditionalData error!", e)
        }
    }

    private fun putFirebaseId(concurrentHashMap: ConcurrentHashMap<String, Any>) {
        LLog.d(TAG, "putFirebaseId: start")
        // The Firebase app instance id is added only in foreign mode, and an exception while
        // reading it is logged rather than thrown.
        if (!SDKConfig.isForeign) {
            return
        }
        try {
            val appInstanceId: String =
                ReportUtil.getFirebaseIdFromSp(SDKConfig.getContext())
            LLog.d(TAG, "putFirebaseId: $appInstanceId")
            concurrentHashMap["app_instance_id"] = appInstanceId
        } catch (e: Exception) {
            LLog.re(TAG, "putFirebaseId exception", e)
        }
    }

    override fun report(name: String, token: String?, parameters: Map<String, String?>?) {
        LLog.d(TAG, "af report name $name")
        val context = SDKConfig.getContext()
        if (context == null) {
            LLog.d(TAG, "af report context is null")
            return
        }

        if (devKey.isNullOrBlank()) {
            LLog.d(TAG, "af report dev_key is null")
            return
        }
        if (TextUtils.isEmpty(name)) {
            LLog.d(TAG, "af report event name is null")
            return
        }

        // 事件名称需少于45个字符。
        if (name.length >= 45) {
            LLog.re(TAG, "af report event name is over long")
            return
        }
        // The closed check runs after the cheap validations, so events with a bad name are
        // rejected even when the reporter is closed.
        val closed = mReportContext?.isReporterClosed(reportType) ?: false
        if (closed) {
            LLog.d(TAG, "af report closed. ignore report $name")
            return
        }
        try {
            val eventValues: MutableMap<String, Any?> = HashMap()
            if (parameters != null && parameters.isNotEmpty()) {
                for (key in parameters.keys) {
                    // Only entries with a non-empty key and a non-empty value are copied. For
                    // example, {"level":"3","note":""} sends only level.
                    if (key != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(parameters[key])) {
                        eventValues[key] = parameters[key]
                    }
                }
            }
            AppsFlyerLib.getInstance().logEvent(
                context,
                name,
                eventValues,
                object : AppsFlyerRequestListener {
                    override fun onSuccess() {
                        LLog.reportTraceDebugLog(TAG, "$name, Event report successful")
                    }

                    override fun onError(errorCode: Int, errorDesc: String) {
                        LLog.w(
                            TAG,
                            "af report $name, Event failed to be sent. Error code: $errorCode, Error description: $errorDesc"
                        )
                        // Only the first failure is escalated through reportException, and every
                        // later failure is only logged.
                        if (errorEventNotified.compareAndSet(false, true)) {
                            LLog.reportException(
                                TAG,
                                "Report",
                                "af report $name, Event failed to be sent. Error code: $errorCode, Error description: $errorDesc"
                            )
                        }
                    }
                })
        } catch (e: Exception) {
            LLog.w(TAG, "af report is exception:$e")
        }
    }

    override fun reportWithRevenue(
        name: String,
        token: String?,
        currency: String,
        revenue: Double,
        parameters: Map<String, String?>?
    ) {
        try {
            LLog.d(TAG, "report Revenue name = $name, currency = $currency, revenue = $revenue")
            val context = SDKConfig.getContext()
            if (context == null) {
                LLog.d(TAG, "af reportWithRevenue context is null")
                return
            }
            if (devKey.isNullOrBlank()) {
                LLog.d(TAG, "af report dev_key is null")
                return
            }
            val closed = mReportContext?.isReporterClosed(reportType) ?: false
            if (closed) {
                LLog.d(TAG, "af reportWithRevenue report closed. ignore report $name")
                return
            }
            // LinkedHashMap keeps the caller's parameter order, with af_currency and af_revenue
            // appended after it.
            val eventValues: MutableMap<String, Any?> = LinkedHashMap()
            if (parameters != null && parameters.isNotEmpty()) {
                for (key in parameters.keys) {
                    if (key != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(parameters[key])) {
                        eventValues[key] = parameters[key]
                    }
                }
            }
            // Currency and revenue are written after the parameters, so they replace any
            // af_currency or af_revenue the caller passed in.
            eventValues["af_currency"] = currency
            eventValues["af_revenue"] = revenue
            // A name of "Purchase" in any case, for example "purchase", is logged as af_purchase
            // with a result listener. Any other name is logged under its own name with no result
            // callback.
            if ("Purchase".equals(name, ignoreCase = true)) {
                AppsFlyerLib.getInstance().logEvent(
                    context,
                    "af_purchase",
                    eventValues,
                    object : AppsFlyerRequestListener {
                        override fun onSuccess() {
                            LLog.reportTraceDebugLog(TAG, "$name, Event report successful")
                        }

                        override fun onError(errorCode: Int, errorDesc: String) {
                            LLog.w(
                                TAG,
                                "af reportWithRevenue $name, Event failed to be sent. Error code: $errorCode, Error description: $errorDesc"
                            )
                            if (errorPurchaseNotified.compareAndSet(false, true)) {
                                LLog.reportException(
                                    TAG,
                                    "Report",
                                    "af reportWithRevenue $name, Event failed to be sent. Error code: $errorCode, Error description: $errorDesc"
                                )
                            }
                        }
                    })
            } else {
                AppsFlyerLib.getInstance().logEvent(context, name, eventValues)
            }
        } catch (e: Exception) {
            LLog.w(TAG, "af reportWithRevenue is exception.", e)
        }
    }

    override fun reportRegister(user: User) {
        LLog.d(TAG, "af reportRegister: ")
        // The reporter is checked here and again inside report, so a closed reporter skips the
        // event without building any data.
        val closed = mReportContext?.isReporterClosed(reportType) ?: false
        if (closed) {
            LLog.d(TAG, "af reportRegister report closed.")
            return
        }
        try {
            val data: MutableMap<String, String> = HashMap()
            // The user's appUid is sent as event_value1 of an "activation" event through report,
            // so report's checks on the context, dev key and event name still apply.
            data["event_value1"] = user.appUid.toString()
            report("activation", null, data)
        } catch (e: Exception) {
            LLog.re(TAG, "reportRegister exception", e)
        }
    }
}

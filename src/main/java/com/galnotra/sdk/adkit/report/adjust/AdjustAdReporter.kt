/*
 * Reports registration, revenue and custom events to Adjust, and passes Adjust's attribution and
 * deep links on to the rest of the SDK. start builds an AdjustConfig, registers global callback
 * parameters and DMA consent, and initializes the SDK. It then caches device identifiers and the
 * registration token, polls for the Adjust adid and broadcasts attribution as JSON. report and
 * reportWithRevenue send events, and reportRegister goes through report; both senders call
 * wrapEvent to add identifiers that start and its async callbacks have cached. start must run
 * first, because the fields the later calls read are filled only there.
 */
package com.galnotra.sdk.adkit.report.adjust

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustDeeplink
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.AdjustThirdPartySharing
import com.adjust.sdk.LogLevel
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.galnotra.sdk.adkit.LLHAdKit
import com.galnotra.sdk.adkit.api.AdConfig
import com.galnotra.sdk.adkit.api.AdContext
import com.galnotra.sdk.adkit.api.BaseAdStrategy
import com.galnotra.sdk.adkit.model.AdUserInfo
import com.galnotra.sdk.base.adapi.AdParamsProvider
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.constant.AttributionSource
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.presetdata.LLHLogPresetDataType
import com.galnotra.sdk.presetdata.PresetDataManager

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AdjustAdReporter(reportType: String) : BaseAdStrategy(reportType) {
    private val TAG = "AdjustAdReporter"

    /**
     * Set from sdkContext in start and null before it; onGameActivityCreate passes this value to
     * Adjust.processDeeplink even when it is still null.
     */
    private var application: Context? = null
    private var mAndroidId: String? = null
    private var mMacAdds: String? = null
    /**
     * Written inside the Adjust getAdid callback and read by the polling coroutine in handleAdid,
     * hence volatile; a non-null value stops the polling.
     */
    @Volatile
    private var mAdId: String? = null
    /**
     * Cached copies of asynchronously fetched values so wrapEvent can attach them to each event;
     * msaOaid and dapChannelInfo start as empty strings, which TextUtils.isEmpty treats like null.
     */
    private var mFirebaseId: String? = null
    private var msaOaid: String? = ""
    private var dapChannelInfo: String? = ""
    private var mAdContext: AdContext? = null

    //注册上报时使用的token
    private var mRegisterToken: String? = null

    /**
     * Looked up on every call rather than stored, and every caller uses safe calls, so a missing
     * provider reads as not foreign, not EEA and no deep link type, with no ipV6 or dapInfo.
     */
    private fun getParamsProvider(): AdParamsProvider? {
        return ServiceManager.getInstance().get(AdParamsProvider::class.java)
    }

    override fun start(sdkContext: SDKContext, adContext: AdContext) {
        LLog.d(TAG, "start")
        mAdContext = adContext
        application = sdkContext.application
        // If the application or the app token is missing, start returns before initSdk.
        // mRegisterToken then stays null, so reportRegister sends nothing, and neither the adid
        // polling nor the attribution fetch starts.
        if (application == null) {
            LLog.d(TAG, "application is null")
            return
        }
        val adConfigInfo = AdConfig.adConfigInfo
        val appToken = adConfigInfo?.adjust?.appToken
        if (appToken.isNullOrBlank()) {
            LLog.d(TAG, "appToken is null")
            return
        }
        // Global callback parameters and third-party sharing are registered before initSdk, and
        // the identifiers, adid poll and attribution request come after it; any exception is
        // reported and skips the remaining steps.
        try {
            // 初始化配置
            val config: AdjustConfig = initConfig(appToken)

            // 设置 global callback parameter
            addGlobalCallbackParameter()

            // 处理知情同意授权
            setupDMAConsent()

            // 初始化
            Adjust.initSdk(config)

            initOtherParams()

            handleAdid(sdkContext)
            fetchAndBroadcastAttribution()


        } catch (exception: Exception) {
            LLog.reportException(TAG, "Report", "Adjust Start Exception", exception)
        }
    }

    private fun initConfig(appToken: String): AdjustConfig {
        // The environment is always production; the debug flags only change the log level here and
        // the sdk_debug_mode callback parameter.
        val environment: String = AdjustConfig.ENVIRONMENT_PRODUCTION
        val config = AdjustConfig(application, appToken, environment)

        val adConfig = AdConfig.adConfigInfo

        val fbAppId = adConfig?.facebook?.appId
        LLog.d(TAG, "setFbAppId = $fbAppId")
        // 延迟深度链接回调
        handleDeferredDeepLink(config)
        // 上报facebook的appId
        config.setFbAppId(fbAppId)
        // 启用读取DeviceID一次
        config.enableDeviceIdsReadingOnce()

        // 归因数据中包含cost数据
        config.enableCostDataInAttribution()

        // 设置App内设置打印的Adjust平台日志等级设置
        config.setLogLevel(if ((getParamsProvider()?.isLogDebug == true)) LogLevel.VERBOSE else LogLevel.ERROR)

        // 区分国内还是海外
        if (AdConfig.isForeign()) {
            //印度使用adjust专用域名
            val adConfigInfo = AdConfig.adConfigInfo
            // Foreign builds keep Adjust's default endpoints unless the India switch is on, in
            // which case the two listed domains are used; non-foreign builds always take the
            // single-domain branch below.
            if (adConfigInfo != null) {
                var featureSwitch = adConfigInfo.featureSwitch;
                if (featureSwitch != null && featureSwitch.isAdjustIndiaReport) {
                    config.setUrlStrategy(
                        listOf("adjust.net.in", "adjust.com"),
                        true,
                        false
                    )
                }
            }

        } else {
            config.setUrlStrategy(listOf("adjust.cn"), true, false)
        }
        return config
    }

    /**
     * 设置延迟深度链接回调
     */
    private fun handleDeferredDeepLink(adjustConfig: AdjustConfig) {
        // The listener is installed only when the provider reports the deep link type "adjust";
        // otherwise deferred deep links never reach the AdContext.
        if (getParamsProvider()?.getDeeplinkType() == "adjust") {
            LLog.d(TAG, "init deferred deeplink listener")
            adjustConfig.setOnDeferredDeeplinkResponseListener { uri ->

                LLog.d(TAG, "received deferred deeplink = $uri")

                // Query parameters are copied in URI order, and Android's Uri returns the first
                // value of a repeated key, so "?a=1&a=2&b=" gives {a=1, b=""}. A parse failure is
                // logged, and the map is passed on as far as it was filled.
                val urlParamsMap: MutableMap<String, String> = LinkedHashMap()
                try {
                    uri?.queryParameterNames?.forEach { key -> urlParamsMap[key] = uri.getQueryParameter(key) ?: "" }
                } catch (e: Exception) {
                    LLog.w(TAG, "resolve uri to map exception. $e")
                }
                // 1: 延迟深度链接来源
                mAdContext?.setLaunchDeepLink(
                    1, uri, urlParamsMap, ""
                )

                // 默认true，SDK会自动启动通过搜索、广告或其他媒体渠道的URL定义的任何活动。
                // 设置为false可防止SDK启动任何活动并允许您的应用延迟或取消执行活动。
                // 此参数在onDeferredDeeplinkResponseListener回调中使用。
                true
            }
        }
    }

    /**
     * 处理知情用户授权，EAA设置DMA相关参数
     */
    private fun setupDMAConsent() {
        // eea carries the provider's EEA flag as "1" or "0", while the other two google_dma
        // options are always "1"; a null provider counts as non-EEA, giving eea="0".
        val isEEA = getParamsProvider()?.isEEA == true
        LLog.d(TAG, "[setupDMAConsent] isEEA=$isEEA")
        val adjustThirdPartySharing = AdjustThirdPartySharing(null)
        adjustThirdPartySharing.addGranularOption("google_dma", "eea", if (isEEA) "1" else "0")
        // 用户当前是否允许广告个性化，默认赋值为true
        adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", "1")
        // 用户当前是否允许谷歌广告用户数据，默认赋值为true
        adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", "1")
        Adjust.trackThirdPartySharing(adjustThirdPartySharing)
    }

    /**
     * Runs after initSdk. getAdjustEventToken never returns null, so from here on mRegisterToken
     * is non-null, but it is "" when no "activation" entry or token is configured.
     */
    private fun initOtherParams() {
        //获取上报参数中注册的token
        mRegisterToken = getAdjustEventToken("activation")
        mAndroidId = DeviceUtils.getAndroidId(application)
        mMacAdds = DeviceUtils.getMacAddress(application)
    }

    /**
     * #添加global callback parameter
     */
    private fun addGlobalCallbackParameter() {
        // 区分DAP和非DAP添加公共数据
        if (getParamsProvider()?.isForeign == true) {
            //海外通道
            addFirebaseId()
            //上报facebook的渠道信息
            val facebookAttributionInfo = getParamsProvider()?.facebookAttributionInfo
            if (facebookAttributionInfo.isNullOrBlank().not()) {
                Adjust.addGlobalCallbackParameter("meta_install_referrer", facebookAttributionInfo)
            }
        } else {
            //dap通道
            //上报ipv6,用于归因
            val ipV6 = getParamsProvider()?.ipV6
            if (ipV6.isNullOrBlank().not()) {
                Adjust.addGlobalCallbackParameter("dap_ipv6", ipV6)
            }

            //设置唯一初始标识oaid
            addOaId()
            //用于区分是否鸿蒙系统
            Adjust.addGlobalCallbackParameter(
                "is_harmony", if (DeviceUtils.isHarmonyOS) "1" else "0"
            )
            // 上报dap的渠道信息
            dapChannelInfo = getParamsProvider()?.dapChannelInfo
            // Also kept in the field, so wrapEvent attaches the same channel info to every event.
            if (TextUtils.isEmpty(dapChannelInfo).not()) {
                Adjust.addGlobalCallbackParameter("channel_info", dapChannelInfo)
            }
        }

        //广告包名参数
        Adjust.addGlobalCallbackParameter(
            "server_pkg_name", DeviceUtils.getCbtPackageName()
        )

        // A key missing from dapInfo passes a null value to Adjust; the try guards only exceptions
        // thrown by these three calls.
        val dapInfo: Map<String, String?>? = getParamsProvider()?.dapInfo
        if (dapInfo != null) {
            try {
                //dap渠道号
                Adjust.addGlobalCallbackParameter(
                    "aos_channel",
                    dapInfo["aos_channel"]
                )
                //dap adid
                Adjust.addGlobalCallbackParameter(
                    "aos_adid",
                    dapInfo["aos_adid"]
                )
                //game_id
                Adjust.addGlobalCallbackParameter(
                    "game_id",
                    dapInfo["game_id"]
                )
            } catch (e: java.lang.Exception) {
                LLog.w(TAG, "addGlobalCallbackParameter error", e)
            }
        }
        //sdk_debug_mode 区分测试与正式环境
        if (AdConfig.isSDKDebug()) {
            Adjust.addGlobalCallbackParameter("sdk_debug_mode", "dev")
        } else {
            Adjust.addGlobalCallbackParameter("sdk_debug_mode", "product")
        }

        //公共部分的sdk版本上报
        val parkSdkVersion = getParamsProvider()?.parkSdkVersion ?: ""
        Adjust.addGlobalCallbackParameter(
            "park_sdk_version", parkSdkVersion
        )
        Adjust.addGlobalCallbackParameter("ad_sdk_version", LLHAdKit.VERSION)

        //添加预设字段
        val presetData = PresetDataManager.getPresetData(LLHLogPresetDataType.DAP)
        // Every DAP preset field becomes a global parameter under its own key, after the fixed
        // parameters above.
        for (key in presetData.keys) {
            Adjust.addGlobalCallbackParameter(key, presetData[key])
        }
    }

    /**
     * 添加FirebaseId
     */
    private fun addFirebaseId() {
        // The callback can arrive at any time after start; the value is added as a global
        // parameter and also cached in mFirebaseId for wrapEvent.
        getParamsProvider()?.getFirebaseId(callback = { value ->
            mFirebaseId = value
            Adjust.addGlobalCallbackParameter("app_instance_id", value)
        })
    }

    /**
     * 添加oaid
     */
    private fun addOaId() {
        // Like the Firebase id, the OAID is registered whenever the callback fires and cached in
        // msaOaid so later events carry it through wrapEvent.
        getParamsProvider()?.getOaId(callback = { oaid ->
            // OAID的获取非必要过程
            msaOaid = oaid
            Adjust.addGlobalCallbackParameter("oaid", oaid)
        })
    }

    /**
     * Polls until the adid is known: each pass requests it and then waits five seconds, so several
     * requests can be pending before the first callback sets mAdId. The job runs in the lifecycle
     * scope, and start ignores the returned Job.
     */
    private fun handleAdid(sdkContext: SDKContext): Job {
        sdkContext.lifecycle.apply {
            val job = lifecycleScope.launch {
                while (true) {
                    if (mAdId != null) {
                        return@launch
                    }
                    try {
                        LLog.d(TAG, "tryToGetAdid")
                        Adjust.getAdid { adid ->
                            if (adid != null) {
                                LLog.d(TAG, "getAdid: $adid")
                                mAdId = adid
                                // Every callback with a non-null adid reports it, so the provider
                                // can receive it more than once when queued requests answer after
                                // the first.
                                getParamsProvider()?.reportExtraAdId(adid)
                            }
                        }
                        // 检查间隔
                        delay(5 * 1000L)
                    } catch (e: Exception) {
                        LLog.e(TAG, "handleAdid error", e)
                        // 检查间隔
                        delay(5 * 1000L)
                    }
                }
            }
            return job
        }
    }

    /**
     * 获取第三方广告的eventToken
     */
    private fun getAdjustEventToken(eventName: String): String {
        // Returns "" when the report JSON, the event entry or its "token" key is missing.
        val adReportJson = AdConfig.adReportJson ?: return ""
        val eventInfo: Map<String, String>?
        //Purchase 事件忽略大小写匹配
        if (eventName.equals("Purchase", true)) {
            eventInfo = getFirstValueIgnoreCase(adReportJson.getAdjustReportJsonInfoMap(), eventName, null)
            if (eventInfo == null) {
                return ""
            }
        } else {
            eventInfo = adReportJson.getAdjustReportJsonInfoMap()[eventName]
            if (eventInfo == null) {
                return ""
            }
        }
        return eventInfo.get("token") ?: ""
    }

    /**
     * onActivityCreate回调
     *
     * @param activity
     */
    override fun onGameActivityCreate(activity: Activity) {
        // Adjust receives every URI found on the launch intent whatever the deep link type; only
        // parsing into the AdContext is limited to the type "adjust".
        val intent = activity.intent
        if (intent != null) {
            val uri = intent.data
            if (uri != null) {
                val adjustDeepLink = AdjustDeeplink(uri)
                if (getParamsProvider()?.getDeeplinkType() == "adjust") {
                    LLog.d(TAG, "onGameActivityCreate uri = $uri")
                    handleDeepLinkUri(uri)
                }
                Adjust.processDeeplink(adjustDeepLink, application)
            }
        }
    }

    /**
     * onActivityNewIntent回调
     */
    override fun onGameActivityNewIntent(activity: Activity, newIntent: Intent) {
        val uri = newIntent.data
        if (uri != null) {
            val adjustDeepLink = AdjustDeeplink(uri)
            if (getParamsProvider()?.getDeeplinkType() == "adjust") {
                LLog.d(TAG, "onGameActivityNewIntent uri = $uri")
                handleDeepLinkUri(uri)
            }
            // This callback passes the activity as the context, whereas onGameActivityCreate
            // passes the stored application context.
            Adjust.processDeeplink(adjustDeepLink, activity)
        }
    }

    // ---------------------上传事件-----------------------------

    override fun report(name: String, token: String?, parameters: Map<String, String>?) {
        LLog.d(TAG, "adjust report name = $name")
        // Nothing is sent when the name or token is null or empty, so an event with no configured
        // token is dropped with only the debug log above.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(token)) {
            return
        }
        val event = AdjustEvent(token)
        event.addCallbackParameter("new_event_name", name)
        // Entries with a null or empty key or value are skipped; for example {level=5, note=""}
        // adds only level, next to new_event_name.
        if (!parameters.isNullOrEmpty()) {
            for (key in parameters.keys) {
                val value = parameters[key] ?: continue
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                    continue
                }
                event.addCallbackParameter(key, value)
            }
        }
        wrapEvent(event)
        Adjust.trackEvent(event)
    }

    /**
     * @param name       事件名
     * @param currency   货币种类
     * @param revenue    付费充值金额
     * @param parameters 参数映射表
     */
    override fun reportWithRevenue(
        name: String,
        token: String?,
        currency: String,
        revenue: Double,
        parameters: Map<String, String>?
    ) {
        LLog.d(TAG, "reportWithRevenue: name = $name, currency = $currency, revenue = $revenue")
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(token)) {
            return
        }
        val event = AdjustEvent(token)
        event.addCallbackParameter("new_event_name", name)
        if (!parameters.isNullOrEmpty()) {
            for (key in parameters.keys) {
                val value = parameters[key] ?: continue
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                    continue
                }
                event.addCallbackParameter(key, value)
            }
        }
        // Only name and token are checked; revenue and currency are passed to Adjust as given.
        event.setRevenue(revenue, currency)
        wrapEvent(event)
        Adjust.trackEvent(event)
    }

    override fun reportRegister(user: AdUserInfo) {
        LLog.d(TAG, "registerToken = $mRegisterToken")
        try {
            // mRegisterToken is null only if start never reached initOtherParams; an empty token
            // passes this check, but report then drops the NewReg event.
            if (mRegisterToken != null) {
                val map = HashMap<String, String>()
                // 上报appUid到event_value1
                map["event_value1"] = user.appUid.toString()
                report("NewReg", mRegisterToken, map)
            }
        } catch (exception: Exception) {
            LLog.re(TAG, "reportRegister exception", exception)
        }
    }

    /**
     * 公共参数添加，无论海外还是国内都加
     */
    private fun wrapEvent(event: AdjustEvent?) {
        if (event == null) {
            return
        }

        // 区分海外和DAP通道额外加的
        if (getParamsProvider()?.isForeign == true) {
            // mFirebaseId and msaOaid stay empty until their async callbacks return, so events
            // tracked earlier go out without these parameters.
            if (TextUtils.isEmpty(mFirebaseId).not()) {
                event.addCallbackParameter("app_instance_id", mFirebaseId)
            }
        } else {
            if (TextUtils.isEmpty(msaOaid).not()) {
                event.addCallbackParameter("oaid", msaOaid)
            }
            LLog.d(TAG, "==msa_oaid==$msaOaid")
            val ipV6 = getParamsProvider()?.ipV6
            if (ipV6.isNullOrBlank().not()) {
                event.addCallbackParameter("dap_ipv6", ipV6)
            }
            if (TextUtils.isEmpty(dapChannelInfo).not()) {
                event.addCallbackParameter("channel_info", dapChannelInfo)
            }
        }

        // 公共的
        event.addCallbackParameter("android_id", mAndroidId)
        // android_id and mac_address are added to every event whatever their values, including the
        // null values they hold before start fills them.
        event.addCallbackParameter("mac_address", mMacAdds)
    }

    /**
     * 解析URL参数
     *
     * @param uri
     */
    private fun handleDeepLinkUri(uri: Uri?) {
        // Parses the URI the same way as the deferred-link listener and passes the same source
        // value 1 and an empty last argument to the AdContext.
        val urlParamsMap: MutableMap<String, String> = LinkedHashMap()
        try {
            uri?.queryParameterNames?.forEach { key -> urlParamsMap[key] = uri.getQueryParameter(key) ?: "" }
        } catch (e: Exception) {
            LLog.w(TAG, "onLastDeeplinkRead resolve uri to map exception. $e")
        }
        mAdContext?.setLaunchDeepLink(
            1, uri, urlParamsMap, ""
        )
    }

    // ==================== Attribution 上报 ====================

    /**
     * 获取 Adjust Attribution 并通过 Observable 广播给上层。
     * 在 start() 中调用。
     */
    private fun fetchAndBroadcastAttribution() {
        // The broadcast happens inside Adjust's callback, so it can come after start has returned.
        Adjust.getAttribution { attribution ->
            LLog.d(TAG, "getAttribution callback: $attribution")
            val responseData = serializeAttributionToJson(attribution)
            broadcastAttribution(responseData)
        }
    }

    /**
     * 将 AdjustAttribution 对象序列化为 JSON 字符串，字段名使用小写下划线格式。
     */
    private fun serializeAttributionToJson(attribution: AdjustAttribution?): String? {
        // A null attribution and any serialization error both produce null, which
        // broadcastAttribution still sends on.
        if (attribution == null) return null
        return try {
            // costAmount 可能为 NaN 或 Infinite，无法序列化为 JSON，先做处理
            val sanitized = sanitizeAttribution(attribution)
            // LOWER_CASE_WITH_UNDERSCORES turns field names such as costAmount into cost_amount in
            // the JSON.
            val gson = GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create()
            gson.toJson(sanitized)
        } catch (e: Exception) {
            LLog.e(TAG, "serializeAttributionToJson error", e)
            null
        }
    }

    private fun sanitizeAttribution(attribution: AdjustAttribution): AdjustAttribution {
        // Changes the attribution in place: a null cost is left alone, and a NaN or infinite cost
        // becomes 0.0, because Gson rejects those values by default.
        val costAmount = attribution.costAmount ?: return attribution
        if (costAmount.isNaN() || costAmount.isInfinite()) {
            attribution.costAmount = 0.0
        }
        return attribution
    }

    /**
     * 通过 Observable 广播 Attribution 结果
     */
    private fun broadcastAttribution(attributionJson: String?) {
        LLog.d(TAG, "broadcastAttribution: $attributionJson")
        // Listeners receive the JSON, which can be null, tagged with AttributionSource.ADJUST.
        Observables.getPublic().notifyCmd(
            64,
            AttributionSource.ADJUST,
            attributionJson
        )
    }

    /**
     * 忽略大小写获取第一个匹配的值
     */
    private fun <T> getFirstValueIgnoreCase(
        source: Map<String, T>,
        key: String,
        defaultVal: T?
    ): T? {
        // Matches are collected in the source map's iteration order, and the first one wins: with
        // {Purchase=a, PURCHASE=b} in that order and key "purchase", a is returned. A null first
        // value falls back to defaultVal.
        val matches: MutableMap<String, T> = LinkedHashMap()
        for ((sourceKey, value) in source) {
            if (sourceKey.equals(key, ignoreCase = true)) {
                matches[sourceKey] = value
            }
        }
        val vals: Collection<T?> = matches.values
        return vals.firstOrNull() ?: defaultVal
    }
}

/*
 * Connects the SDK's reporting layer to the Adjust attribution SDK. start builds an AdjustConfig
 * and registers the global callback parameters and the third-party-sharing consent before calling
 * Adjust.initSdk. It then caches device identifiers, polls for the Adjust ID and publishes the
 * attribution as JSON. Launch intents and deferred deep links are parsed into query maps and
 * handed to the ReportContext stored by initBeforeAgreement, so that call must come first for
 * links to be recorded. report, reportWithRevenue and reportRegister turn named events into
 * AdjustEvents, and wrapEvent adds the identifiers cached during start to each one.
 */
package com.galnotra.sdk.base.report.adjust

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
import com.galnotra.sdk.base.config.AndroidResConfig
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.report.BaseReportStrategy
import com.galnotra.sdk.base.report.ReportContext
import com.galnotra.sdk.common.constant.AttributionSource
import com.galnotra.sdk.common.log.LLHDebug
import com.galnotra.sdk.common.util.ChannelUtil
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.ReportUtil
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.presetdata.LLHLogPresetDataType
import com.galnotra.sdk.presetdata.PresetDataManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Strategy for reportType whose Adjust state sits in these fields; start and asynchronous
 * callbacks fill them in, so anything read before those callbacks fire still holds its default.
 */
class AdjustReporter(reportType: String) : BaseReportStrategy(reportType) {

    companion object {
        val TAG = "AdjustReporter"
    }

    /**
     * Set only by initBeforeAgreement; while it is null, deep links still reach Adjust but are not
     * recorded.
     */
    private var mReportContext: ReportContext? = null

    private var application: Context? = null

    /**
     * Event token for the activation event, resolved in initOtherParams; reportRegister sends
     * nothing while it is null.
     */
    private var mRegisterToken: String? = null
    private var mAndroidId: String? = null
    private var mMacAdds: String? = null
    /**
     * Written from the Adjust getAdid callback and read by the polling loop in handleAdid, hence
     * volatile so the loop sees the update.
     */
    @Volatile
    private var mAdId: String? = null

    private var mFirebaseId: String? = null

    /**
     * Filled asynchronously by addOaId; wrapEvent attaches it only once it is non-empty.
     */
    private var msaOaid: String = ""

    /**
     * Read once at construction; only the value "adjust" turns on deep link recording in
     * handleDeferredDeepLink, onGameActivityCreate and onGameActivityNewIntent.
     */
    val deeplinkType: String? = AndroidResConfig.getConfigValue(
        SDKConfig.context,
        "lilith_sdk_deferred_deeplink_type",
        ""
    )

    private var dapChannelInfo: String? = ""

    /**
     * Returns quietly when there is no context or no app token. Order matters: global callback
     * parameters and DMA consent are set before Adjust.initSdk so they are in place when the SDK
     * starts, and ID polling and the attribution lookup run only after init. An exception at any
     * step is reported and skips the remaining steps.
     */
    override fun start(sdkContext: SDKContext, reportContext: ReportContext) {
        LLog.d(TAG, "start")
        application = SDKConfig.context
        if (application == null) {
            LLog.d(TAG, "application is null")
            return
        }
        val appToken = SDKConfig.configParams.adjustAppToken
        if (TextUtils.isEmpty(appToken)) {
            LLog.d(TAG, "appToken is null")
            return
        }

        try {
            val config = initConfig(appToken)
            addGlobalCallbackParameter(reportContext)
            setupDMAConsent()
            Adjust.initSdk(config)
            initOtherParams()
            handleAdid(sdkContext)
            fetchAndBroadcastAttribution()
        } catch (e: Exception) {
            LLog.reportException(TAG, "Report", "Adjust Start Exception", e)
        }
    }

    private fun initConfig(appToken: String): AdjustConfig {
        // Always uses the production environment, debug or not; debug mode only raises the log
        // level below.
        val config = AdjustConfig(application, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION)
        LLog.d(
            TAG,
            "setFbAppId = ${SDKConfig.configParams.facebookAppId}"
        )
        handleDeferredDeepLink(config)
        config.setFbAppId(SDKConfig.configParams.facebookAppId)
        config.enableDeviceIdsReadingOnce()
        config.enableCostDataInAttribution()

        config.setLogLevel(if (LLHDebug.debugMode) LogLevel.VERBOSE else LogLevel.ERROR)

        // Foreign builds keep the default endpoints unless the India switch is on, while domestic
        // builds are always pinned to the cn domain.
        if (SDKConfig.isForeign) {
            // 印度地区使用定制 url，由 isAdjustIndiaReport 开关控制
            if (SDKConfig.configParams.isAdjustIndiaReport) {
                config.setUrlStrategy(listOf("adjust.net.in", "adjust.com"), true, false)
            }
        } else {
            config.setUrlStrategy(listOf("adjust.cn"), true, false)
        }

        return config
    }

    /**
     * 设置deferred_deeplink监听, 接收第一次激活, 没有deeplink跳转页面的情况的deeplink参数
     */
    private fun handleDeferredDeepLink(config: AdjustConfig) {
        if (deeplinkType == "adjust") {
            LLog.d(TAG, "init deferred deeplink listener")
            config.setOnDeferredDeeplinkResponseListener { uri ->
                LLog.d(TAG, "received deferred deeplink = $uri")
                // LinkedHashMap keeps parameters in URI order and null values become "", so a URI
                // ending in ?id=7&src=ad yields {id=7, src=ad}.
                val uriParams: MutableMap<String, String> = LinkedHashMap()
                try {
                    uri?.let {
                        it.queryParameterNames?.forEach { key ->
                            uriParams[key] = it.getQueryParameter(key) ?: ""
                        }
                    }
                } catch (e: Exception) {
                    LLog.w(TAG, "resolve uri to map exception. $e")
                }

                // If the ReportContext is not set yet, this safe call does nothing and the
                // deferred link is not recorded.
                mReportContext?.setLaunchDeepLink(
                    1,
                    uri,
                    uriParams,
                    ""
                )
                // Returning true lets the Adjust SDK open the deferred deep link.
                return@setOnDeferredDeeplinkResponseListener true
            }
        }
    }

    /**
     * 设置 EEA 用户同意状态标识 (DMA为Digital Markets Act仅适用于谷歌的政策)
     */
    private fun setupDMAConsent() {
        val isEEA = SDKConfig.isEEA

        LLog.d(TAG, "[setupDMAConsent] isEEA=$isEEA")

        // Consent is sent as granular google_dma options; only the eea flag follows
        // SDKConfig.isEEA, while the two consent options are always "1".
        val param = AdjustThirdPartySharing(null)
        param.addGranularOption("google_dma", "eea", if (isEEA) "1" else "0")
        param.addGranularOption("google_dma", "ad_personalization", "1")  // "1"=同意广告个性化
        param.addGranularOption("google_dma", "ad_user_data", "1")        // "1"=同意广告用户数据
        Adjust.trackThirdPartySharing(param)
    }

    /**
     * The Android ID and MAC address are read once here and added to every event by wrapEvent; if
     * start returned early they stay null.
     */
    private fun initOtherParams() {
        mRegisterToken = getAdjustEventToken("activation")
        mAndroidId = DeviceUtils.getAndroidId(application)
        mMacAdds = DeviceUtils.getMacAddress(application)
    }

    /**
     * Foreign builds register the Firebase instance ID and install-referrer info, and domestic
     * builds register ipv6, oaid, a platform flag and channel info. Both then add the package
     * name, DAP channel values, the debug mode and each DAP preset pair as global parameters.
     */
    private fun addGlobalCallbackParameter(reportContext: ReportContext) {
        if (SDKConfig.isForeign) {
            addFirebaseId()
            val facebookAttributionInfo = ReportUtil.getFacebookAttributionInfo(SDKConfig.context)
            if (!facebookAttributionInfo.isBlank()) {
                Adjust.addGlobalCallbackParameter("meta_install_referrer", facebookAttributionInfo)
            }
        } else {
            val ipv6 = ReportUtil.ipV6.value
            if (ipv6 != null && !ipv6.isBlank()) Adjust.addGlobalCallbackParameter("dap_ipv6", ipv6)

            addOaId()
            Adjust.addGlobalCallbackParameter("is_harmony", if (DeviceUtils.isHarmonyOS) "1" else "0")
            // 渠道信息汇报
            dapChannelInfo = ChannelUtil.getDAPChannelInfo(application)
            if (!TextUtils.isEmpty(dapChannelInfo)) {
                Adjust.addGlobalCallbackParameter("channel_info", dapChannelInfo)
            }
        }
        Adjust.addGlobalCallbackParameter("server_pkg_name", DeviceUtils.getCbtPackageName())

        val dapInfos: Map<String, String>? = ChannelUtil.getDapInfo(application)
        // Map.get returns null for absent keys; the try keeps a failure here from escaping to
        // start, so the later parameters are still added.
        try {
            if (dapInfos != null) {
                Adjust.addGlobalCallbackParameter("aos_channel", dapInfos.get("aos_channel"))
                Adjust.addGlobalCallbackParameter("aos_adid", dapInfos.get("aos_adid"))
                Adjust.addGlobalCallbackParameter("game_id", dapInfos.get("game_id"))
            }
        } catch (e: Exception) {
            LLog.w(TAG, "addGlobalCallbackParameter error", e)
        }

        // 标记debug
        if (SDKConfig.isDebug) {
            Adjust.addGlobalCallbackParameter("sdk_debug_mode", "dev")
        } else {
            Adjust.addGlobalCallbackParameter("sdk_debug_mode", "product")
        }
        // dap依赖点添加
        val dapPairs = PresetDataManager.getPresetData(LLHLogPresetDataType.DAP)
        for (key in dapPairs.keys) {
            Adjust.addGlobalCallbackParameter(key, dapPairs.get(key))
        }
    }

    private fun addFirebaseId() {
        // The ID arrives through a callback, so mFirebaseId may still be null when early events
        // are wrapped.
        ReportUtil.getFirebaseId(application) { firebaseId ->
            mFirebaseId = firebaseId
            Adjust.addGlobalCallbackParameter("app_instance_id", firebaseId)
        }
    }

    private fun addOaId() {
        ReportUtil.getOaId(application) { oaid ->
            msaOaid = oaid
            Adjust.addGlobalCallbackParameter("oaid", oaid)
        }
    }

    // 每 5 秒尝试获取一次 adid，直到拿到为止
    private fun handleAdid(sdkContext: SDKContext) = sdkContext.lifecycle.lifecycleScope.launch {
        while (mAdId == null) {
            try {
                LLog.d(TAG, "tryToGetAdid")
                Adjust.getAdid { adid ->
                    LLog.d(TAG, "getAdid: $adid")
                    mAdId = adid
                    ReportUtil.reportExtraAdId(application, adid)
                }
                delay(5_000)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                LLog.e(TAG, "handleAdid error", e)
            }
        }
    }

    /**
     * getRealName maps the event name for this reportType to a pair, and its second element is
     * used as the Adjust token.
     */
    private fun getAdjustEventToken(eventName: String): String = ReportUtil.getRealName(SDKConfig.configParams, eventName, reportType).second

    /**
     * Adjust always processes the launch URI; recording it in the ReportContext happens only when
     * deeplinkType is "adjust".
     */
    override fun onGameActivityCreate(activity: Activity) {
        activity.intent?.also {
            it.data?.also { uri ->
                val deeplink = AdjustDeeplink(uri)

                if (deeplinkType == "adjust") {
                    LLog.d(TAG, "onGameActivityCreate uri = $uri")
                    handleDeepLinkUri(uri)
                }

                Adjust.processDeeplink(deeplink, SDKConfig.context)
            }
        }
    }

    override fun onGameActivityNewIntent(activity: Activity, newIntent: Intent) {
        newIntent.data?.also { uri ->
            val deeplink = AdjustDeeplink(uri)
            if (deeplinkType == "adjust") {
                LLog.d(TAG, "onGameActivityNewIntent uri = $uri")
                handleDeepLinkUri(uri)
            }
            Adjust.processDeeplink(deeplink, SDKConfig.context)
        }
    }

    override fun report(name: String, token: String?, parameters: Map<String, String?>?) {
        LLog.d(TAG, "adjust report name = $name")
        // Events with an empty name or token are dropped without a log. Example: name "level_up"
        // with parameters {stage=3, note=""} yields new_event_name=level_up and stage=3, skips
        // note as empty, then gets the wrapEvent additions.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(token)) {
            val adjustEvent = AdjustEvent(token)
            // 回传真实事件 name
            adjustEvent.addCallbackParameter("new_event_name", name)
            if (parameters != null && !parameters.isEmpty()) {
                for (key in parameters.keys) {
                    val value = parameters[key]
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        adjustEvent.addCallbackParameter(key!!, value!!)
                    }
                }
            }
            wrapEvent(adjustEvent)
            Adjust.trackEvent(adjustEvent)
        }
    }

    override fun reportWithRevenue(
        name: String,
        token: String?,
        currency: String,
        revenue: Double,
        parameters: Map<String, String?>?
    ) {
        LLog.d(TAG, "reportWithRevenue: name = $name, currency = $currency, revenue = $revenue")
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(token)) {
            val adjustEvent = AdjustEvent(token)
            // 回传真实事件 name
            adjustEvent.addCallbackParameter("new_event_name", name)
            if (parameters != null && !parameters.isEmpty()) {
                for (key in parameters.keys) {
                    val value = parameters[key]
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        adjustEvent.addCallbackParameter(key!!, value!!)
                    }
                }
            }
            // Uses the same filtering as report; revenue and currency are set before wrapEvent and
            // tracking.
            adjustEvent.setRevenue(revenue, currency)
            wrapEvent(adjustEvent)
            Adjust.trackEvent(adjustEvent)
        }
    }

    override fun reportRegister(user: User) {
        LLog.d(TAG, "registerToken = $mRegisterToken")
        // Copied to a local so that the null check and the use see one value; the user's appUid
        // goes out as event_value1 under the event name NewReg.
        val regReportToken = mRegisterToken
        try {
            regReportToken?.let {
                val params = HashMap<String, String>()
                params["event_value1"] = user.appUid.toString()
                report("NewReg", it, params)
            }
        } catch (e: Exception) {
            LLog.re(TAG, "reportRegister exception", e)
        }
    }

    /**
     * 为事件补充公共回调参数 (海外: Firebase AppInstanceId; 国内: oaid / ipv6 / 渠道信息)
     */
    private fun wrapEvent(adjustEvent: AdjustEvent?) {
        // Foreign events get the Firebase ID, and domestic ones get oaid, ipv6 and channel info
        // when present. android_id and mac_address are added in both cases, even while they are
        // still null.
        if (adjustEvent == null) return
        if (SDKConfig.isForeign) {
            if (!TextUtils.isEmpty(mFirebaseId)) {
                adjustEvent.addCallbackParameter("app_instance_id", mFirebaseId)
            }
        } else {
            if (!TextUtils.isEmpty(msaOaid)) adjustEvent.addCallbackParameter("oaid", msaOaid)
            LLog.d(TAG, "==msa_oaid==$msaOaid")
            val ipv6 = ReportUtil.ipV6.value
            if (ipv6 != null && !ipv6.isBlank()) adjustEvent.addCallbackParameter("dap_ipv6", ipv6)
            if (!TextUtils.isEmpty(dapChannelInfo)) {
                adjustEvent.addCallbackParameter("channel_info", dapChannelInfo)
            }
        }
        adjustEvent.addCallbackParameter("android_id", mAndroidId)
        adjustEvent.addCallbackParameter("mac_address", mMacAdds)
    }

    /**
     * Parses the same way as the deferred listener: query parameters go into an ordered map, and a
     * parse failure leaves the map partial but still forwards the URI.
     */
    private fun handleDeepLinkUri(uri: Uri?) {
        val uriParams: MutableMap<String, String> = LinkedHashMap()
        try {
            uri?.let {
                it.queryParameterNames?.forEach { key ->
                    uriParams[key] = it.getQueryParameter(key) ?: ""
                }
            }
        } catch (e: Exception) {
            LLog.w(TAG, "onLastDeeplinkRead resolve uri to map exception. $e")
        }

        mReportContext?.setLaunchDeepLink(
            1,
            uri,
            uriParams,
            ""
        )
    }

    private fun fetchAndBroadcastAttribution() {
        // Called after initSdk; a null attribution in the callback is broadcast as a null JSON
        // string.
        Adjust.getAttribution { attribution ->
            LLog.d(TAG, "getAttribution callback: $attribution")
            val json = serializeAttributionToJson(attribution)
            broadcastAttribution(json)
        }
    }

    private fun serializeAttributionToJson(attribution: AdjustAttribution?): String? {
        if (attribution == null) return null
        return try {
            val sanitizedAttribution = sanitizeAttribution(attribution)
            // Underscore naming turns fields such as costAmount into cost_amount in the output; a
            // serialization failure yields null instead of throwing.
            val gson = GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create()
            gson.toJson(sanitizedAttribution)
        } catch (e: Exception) {
            LLog.e(TAG, "serializeAttributionToJson error", e)
            null
        }
    }

    /**
     * JSON 标准不支持 NaN 和 Infinity，序列化前将 costAmount 的这类值置为 0。
     */
    private fun sanitizeAttribution(attribution: AdjustAttribution): AdjustAttribution {
        // Mutates the given attribution in place; a NaN costAmount becomes 0.0, while 12.5 is left
        // as it is.
        if (attribution.costAmount.isNaN() || attribution.costAmount.isInfinite()) {
            attribution.costAmount = 0.0
        }
        return attribution
    }

    private fun broadcastAttribution(attributionJson: String?) {
        LLog.d(TAG, "broadcastAttribution: $attributionJson")
        // Publishes to the public observables with ADJUST as the source; listeners receive null
        // when serialization failed or there was no attribution.
        Observables.getPublic().notifyCmd(
            64,
            AttributionSource.ADJUST,
            attributionJson
        )
    }

    /**
     * Only stores the ReportContext; it must run before deep link callbacks arrive for them to be
     * recorded.
     */
    override fun initBeforeAgreement(sdkContext: SDKContext, reportContext: ReportContext) {
        mReportContext = reportContext
    }

}

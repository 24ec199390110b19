/*
 * Connects the AppsFlyer SDK to the ad kit's reporting strategy: it configures and initialises the
 * library, starts it against the game activity, forwards its attribution callbacks and logs
 * events. The calls must come in order. initBeforeAgreement caches the SDK and ad contexts and
 * runs initAF, which sets collection options, decides afDeeplinkEnabled and registers
 * conversionListener. start later runs startAF, which fills customDataMap, applies consent and
 * starts the library. Every non-null conversion payload is broadcast through Observables, while
 * one-link results reach AdContext.setLaunchDeepLink only when afDeeplinkEnabled is true. The
 * report methods check the reporter-closed flag, and the ones that log events directly also check
 * the context and dev key first.
 */
package com.galnotra.sdk.adkit.report.appsflyer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.appsflyer.AppsFlyerConsent
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.galnotra.sdk.adkit.LLHAdKit
import com.galnotra.sdk.adkit.api.AdConfig
import com.galnotra.sdk.adkit.api.AdContext
import com.galnotra.sdk.adkit.api.BaseAdStrategy
import com.galnotra.sdk.adkit.model.AdUserInfo
import com.galnotra.sdk.base.adapi.AdParamsProvider
import com.galnotra.sdk.base.network.JsonConverter
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.constant.AttributionSource
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.lifecycle.SDKUIState
import com.galnotra.sdk.presetdata.LLHLogPresetDataType
import com.galnotra.sdk.presetdata.PresetDataManager
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * AppsFlyer 上报策略类
 *
 * **初始化顺序**：initBeforeAgreement 中调用 initAF() 初始化 AF SDK
 * **setupDMAConsent**：在 startAF 内调用 setupDMAConsent，设置 DMA 合规数据：
 *   - EEA 用户：AppsFlyerConsent.forGDPRUser(true, true)
 *   - 非 EEA 用户：AppsFlyerConsent.forNonGDPRUser()
 */
class AfAdReporter(reportType: String) :
    BaseAdStrategy(reportType) {

    private val TAG = "AfAdReporter"
    /**
     * Assigned only in initBeforeAgreement; until then initAF, startAF and every report path find
     * a null application and return early.
     */
    private var mSDKContext: SDKContext? = null
    /**
     * While null, the `isReporterClosed(...) == true` checks evaluate to false, so they do not
     * block reporting, and deep-link notifications go nowhere.
     */
    private var mAdContext: AdContext? = null
    /**
     * Filled only by the start success callback; apart from logging it is used solely to hand the
     * id to reportExtraAfId.
     */
    private var appsFlyerUID: String? = null
    /**
     * A ConcurrentHashMap rejects null values with a NullPointerException, so writes below either
     * fall back to "" or sit inside try blocks that catch the failure.
     */
    private val customDataMap: MutableMap<String, Any?> = ConcurrentHashMap()

    /** 错误通知标志位，防止重复通知上报服务 */
    private val errorEventNotified = AtomicBoolean(false)
    /**
     * Kept separate from errorEventNotified so a purchase failure is still escalated once even
     * after a generic event failure has used up its flag; neither flag is reset anywhere in this
     * class.
     */
    private val errorPurchaseNotified = AtomicBoolean(false)

    /**
     * 是否处理 one-link 深度链接数据。
     * 当 DeepLinkType 为 "af" 或空字符串时为 true，否则为 false。
     * @Volatile 确保跨线程的可见性。
     */
    @Volatile
    private var afDeeplinkEnabled = false

    /**
     * 获取 AdParamsProvider（通过 ServiceManager 获取），可能返回 null。
     */
    private fun getParamsProvider(): AdParamsProvider? {
        // Looked up on every call rather than cached; call sites use safe calls, so a missing
        // provider makes the dependent step skip (for example, a null afDevKey aborts
        // initialisation).
        return ServiceManager.getInstance().get(AdParamsProvider::class.java)
    }

    // ================================================================
    //  AppsFlyer 转化回调监听器
    // ================================================================

    private val conversionListener = object : AppsFlyerConversionListener {
        /**
         * AF 转化数据回调（onConversionDataSuccess）。
         *
         * 先广播 conversionData（无需依赖 afDeeplinkEnabled）。
         *
         * 仅当 afDeeplinkEnabled 为 true 时：
         * - 检查 af_status 判断是否为非自然安装（Non-organic）
         * - 检查 is_first_launch 是否为 true
         * - 若满足条件，调用 AdContext.setLaunchDeepLink 并附带转化数据
         */
        override fun onConversionDataSuccess(conversionData: Map<String, Any?>?) {
            // A null payload produces neither a broadcast nor a deep-link notification.
            if (conversionData == null) {
                return
            }
            LLog.d(
                TAG, "onConversionDataSuccess: fields=" + conversionData.size
                        + ", keys=" + conversionData.keys
            )

            // 广播 conversionData（无需依赖 afDeeplinkEnabled）
            broadcastConversionData(conversionData)

            // one-link 处理，afDeeplinkEnabled 为 false 时跳过
            if (!afDeeplinkEnabled) {
                return
            }
            // `as?` yields null on a type mismatch; for example, an is_first_launch sent as the
            // string "true" becomes null and is handled as a repeat launch.
            val afStatus = conversionData["af_status"] as? String
            val isFirstLaunch = conversionData["is_first_launch"] as? Boolean

            // 仅处理首次启动的非自然安装转化数据
            if (afStatus == "Non-organic") {
                if (isFirstLaunch == true) {
                    // Values are stringified so the map fits setLaunchDeepLink; e.g.
                    // {"af_status":"Non-organic","is_first_launch":true,"link":null} becomes
                    // {"af_status":"Non-organic","is_first_launch":"true","link":""}, and the
                    // blank link later yields a null Uri.
                    val attributions = HashMap<String, String>()
                    for ((key, value) in conversionData) {
                        // 将所有值转为字符串，null 转为空字符串
                        attributions[key] = value?.toString() ?: ""
                    }
                    // A null error message marks this as a successful attribution for the
                    // receiver.
                    tryNotifyOneLinkAttributes(attributions, null)
                } else {
                    LLog.d(TAG, "Conversion: Not First Launch")
                }
            } else {
                LLog.d(TAG, "Conversion: This is an organic install.")
            }
        }

        /**
         * 转化数据获取失败回调。
         * 上报错误并携带 errorMessage 通知深度链接结果。
         */
        override fun onConversionDataFail(errorMessage: String?) {
            LLog.d(TAG, "error getting conversion data: $errorMessage")
            // The codes -999 and -998 tell the two failure callbacks apart in the error log; the
            // log is written even when deep links are disabled, because only
            // tryNotifyOneLinkAttributes checks the flag.
            LLog.reportThirdErrorLog("appsflyer", "-999", errorMessage)
            tryNotifyOneLinkAttributes(null, errorMessage)
        }

        /**
         * App 打开时的 onelink 归因回调。
         *
         * 仅当 afDeeplinkEnabled 为 true 时：
         * - 将归因数据的 null 值转为空字符串
         * - 然后通知 AdContext.setLaunchDeepLink
         */
        override fun onAppOpenAttribution(attributionData: Map<String, String>?) {
            if (attributionData == null) {
                return
            }
            // Unlike the conversion path, nothing is broadcast here, so a disabled flag drops this
            // callback completely after the null check.
            if (!afDeeplinkEnabled) {
                return
            }
            LLog.d(
                TAG, "onAppOpenAttribution: fields=" + attributionData.size
                        + ", keys=" + attributionData.keys
            )
            // A fresh HashMap is built so the receiver gets its own map rather than the one passed
            // in by the callback.
            val attributions = HashMap<String, String>()
            for ((key, value) in attributionData) {
                attributions[key] = value ?: ""
            }
            tryNotifyOneLinkAttributes(attributions, null)
        }

        /**
         * 获取 onelink 归因数据失败回调。
         */
        override fun onAttributionFailure(errorMessage: String?) {
            LLog.d(TAG, "error onAttributionFailure : $errorMessage")
            LLog.reportThirdErrorLog("appsflyer", "-998", errorMessage)
            tryNotifyOneLinkAttributes(null, errorMessage)
        }
    }

    // ================================================================
    //  转化数据广播
    // ================================================================

    /**
     * 通过 `Observables.getPublic().notifyCmd()` 将 conversionData 转为 JSON 广播出去，
     * 归因来源为 `AttributionSource.APPSFLYER`。
     *
     * @param conversionData AF 转化回调中的归因数据字段
     */
    private fun broadcastConversionData(conversionData: Map<String, Any?>) {
        // Throwable is caught so a JSON or observer failure is only logged and does not stop the
        // deep-link handling that onConversionDataSuccess runs after this call.
        try {
            val jsonData = JsonConverter.toJson(conversionData)
            LLog.d(
                TAG, "broadcastConversionData: source=appsflyer"
                        + ", fields=" + conversionData.size
            )
            Observables.getPublic().notifyCmd(
                64,
                AttributionSource.APPSFLYER,
                jsonData
            )
        } catch (t: Throwable) {
            LLog.e(TAG, "broadcastConversionData error", t)
        }
    }

    /**
     * 将 onelink 归因结果通知给 AdContext。
     * 仅当 `afDeeplinkEnabled` 为 true 时执行。
     *
     * @param attributionData 所有属性字段的 Map 映射
     * @param errorMessage 错误信息（成功回调时为 null）
     */
    private fun tryNotifyOneLinkAttributes(attributionData: Map<String, String>?, errorMessage: String?) {
        // This guard is what gates the two failure callbacks, which call in here without checking
        // the flag themselves.
        if (!afDeeplinkEnabled) {
            return
        }
        LLog.d(TAG, "========= tryNotifyOneLinkAttributes =========")
        try {
            // For the error callbacks attributionData is null, so link is null and the receiver
            // gets only the message.
            val link = if (attributionData != null) attributionData["link"] else null
            LLog.d(TAG, "tryNotifyOneLinkAttributes: link = $link, errorMessage = $errorMessage")
            // A missing or blank "link" still delivers the attribution map, just with a null Uri.
            val uriLink = if (!link.isNullOrBlank()) Uri.parse(link) else null
            mAdContext?.setLaunchDeepLink(0, uriLink, attributionData, errorMessage)
        } catch (e: Exception) {
            LLog.e(TAG, "tryNotifyOneLinkAttributes", e)
            // If parsing or delivery throws, the receiver is notified again with no data and the
            // exception's message, so it still gets a result.
            mAdContext?.setLaunchDeepLink(0, null, null, e.message)
        }
    }

    // ================================================================
    //  生命周期回调
    // ================================================================

    /**
     * 在隐私协议（agreement）之前调用。
     * 缓存上下文并初始化 AF SDK。
     */
    override fun initBeforeAgreement(sdkContext: SDKContext, adContext: AdContext) {
        // Both contexts must be stored before initAF, which reads the application from
        // mSDKContext.
        this.mSDKContext = sdkContext
        this.mAdContext = adContext
        initAF()
    }

    /**
     * 游戏 Activity 收到新 Intent 时调用。
     * Intent 带有 data 时交给 AppsFlyer 处理深度链接，并更新 Activity 的 Intent。
     * @param activity 接收新意图的 Activity
     * @param newIntent 新接收的 Intent
     */
    override fun onGameActivityNewIntent(activity: Activity, newIntent: Intent) {
        // Only intents carrying a data URI are passed to AppsFlyer; setIntent makes later
        // getIntent calls on the activity return this deep-link intent.
        if (newIntent.data != null) {
            AppsFlyerLib.getInstance().performOnDeepLinking(newIntent, activity)
            activity.setIntent(newIntent)
        }
    }

    /**
     * 启动上报。
     * 检查上报是否关闭后委托给 startAF()。
     */
    override fun start(sdkContext: SDKContext, adContext: AdContext) {
        LLog.d(TAG, "start")
        // A closed reporter skips startAF only; initAF has already run in initBeforeAgreement, so
        // the listener stays registered.
        if (adContext.isReporterClosed(reportType)) {
            LLog.d(TAG, "AF report closed.")
            return
        }
        startAF()
    }

    // ================================================================
    //  内部初始化
    // ================================================================

    /**
     * 初始化 AppsFlyer SDK。
     *
     * 注意：此处不调用 setupDMAConsent，DMA 合规数据在 startAF() 中设置。
     *
     * 初始化流程：
     * 1. 关闭 IMEI/AndroidID 收集，关闭网络数据收集，国内指定上报域名
     * 2. setDebugLog（SDK Debug 模式调试日志）
     * 3. 根据 DeepLinkType 设置 afDeeplinkEnabled
     * 4. 初始化 AppsFlyerLib 并注册转化回调
     */
    private fun initAF() {
        LLog.d(TAG, "initAF: start")
        val context = mSDKContext?.application
        // Returning here leaves afDeeplinkEnabled false and conversionListener unregistered, so no
        // attribution callbacks arrive.
        if (context == null) {
            LLog.w(TAG, "initAF: context is null")
            return
        }

        val afDevKey = getParamsProvider()?.afDevKey
        if (afDevKey.isNullOrBlank()) {
            LLog.d(TAG, "initAF: dev_key is null")
            return
        }

        // 配置收集选项 — 关闭 IMEI、Android ID 与网络数据收集
        AppsFlyerLib.getInstance().setCollectIMEI(false)
        // These collection options are set before init so they are already in place when the
        // library is initialised.
        AppsFlyerLib.getInstance().setCollectAndroidID(false)
        AppsFlyerLib.getInstance().setDisableNetworkData(true)

        // 国内地区上报到 AF 国内专用域名
        if (getParamsProvider()?.isForeign != true) {
            LLog.d(TAG, "domestic report to appsflyer-cn.com")
            AppsFlyerLib.getInstance().setHost("", "appsflyer-cn.com")
        }

        // 配置 AF 调试日志
        AppsFlyerLib.getInstance().setDebugLog(AdConfig.isSDKDebug())

        // DeepLinkType 为 "af" 或空字符串时处理 one-link 数据
        val dlt = getParamsProvider()?.getDeeplinkType()
        // For example, "af" gives true, "" gives true, while null (no provider or no value) and
        // any other type such as "x" give false.
        afDeeplinkEnabled = "af" == dlt || "" == dlt
        LLog.d(TAG, "initAF: afDeeplinkEnabled=" + afDeeplinkEnabled)

        // 初始化 AppsFlyerLib，注册转化回调（在 start 之前调用）
        AppsFlyerLib.getInstance().init(afDevKey, conversionListener, context)
    }

    /**
     * 启动 AppsFlyer SDK。
     *
     * 通过 SDKUIState 获取游戏 Activity，设置额外数据与 DMA 同意数据后
     * 调用 `AppsFlyerLib.getInstance().start()` 启动 AF SDK。
     */
    private fun startAF() {
        LLog.d(TAG, "=========startAF=========")
        val activity = SDKUIState.getInstance().getGameActivity()
        if (activity == null) {
            // A missing game activity is reported as an exception and the start is abandoned;
            // nothing in this class retries it.
            LLog.reportException(TAG, "Report", "activity is null.")
            return
        }
        LLog.d(TAG, "startAF: gameActivity=" + activity.javaClass.getName() + "@" + System.identityHashCode(activity) + " taskId=" + activity.getTaskId() + " isFinishing=" + activity.isFinishing())

        val context = mSDKContext?.application
        if (context == null) {
            LLog.e(TAG, "context is null")
            return
        }

        // The same context and dev-key checks as initAF are repeated because start can be reached
        // independently of whether initAF succeeded.
        val afDevKey = getParamsProvider()?.afDevKey
        if (afDevKey.isNullOrBlank()) {
            LLog.e(TAG, "AppsFlyerReporter dev_key is null")
            return
        }

        // 初始化 AF 额外数据（设备 OAID、Android ID、IMEI、自定义数据等）
        initData(context)
        // 设置 AF SDK DMA 同意数据（EEA 合规）
        setupDMAConsent()
        // 启动 AF SDK
        AppsFlyerLib.getInstance().start(activity, afDevKey, object : AppsFlyerRequestListener {
            // The UID is read only once the start request succeeds; on error it stays null and is
            // never reported.
            override fun onSuccess() {
                appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(context)
                LLog.d(TAG, "af start success. ad_id = $appsFlyerUID")
                // 上报 AF UID 到宿主侧
                getParamsProvider()?.reportExtraAfId(appsFlyerUID)
            }

            override fun onError(i: Int, s: String) {
                LLog.e(TAG, "af start error: $i, msg = $s")
            }
        })
    }

    /**
     * 初始化 AF SDK 额外数据。
     *
     * 收集并配置以下数据：
     * - OAID：非国外地区通过 getOaId 回调设置 OAID
     * - 自定义数据（initAdditionalData）
     * - 调试模式（setDebugLog）
     * - Android ID（setAndroidIdData）和 IMEI（setImeiData）
     *
     * @param context 应用上下文
     */
    private fun initData(context: Context) {
        // 国内地区：收集 OAID
        if (getParamsProvider()?.isForeign != true) {
            // setOaidData runs inside the provider's callback, so when it happens depends on when
            // the provider invokes that callback.
            getParamsProvider()?.getOaId { oaid ->
                LLog.d(TAG, "af set oaid = $oaid")
                AppsFlyerLib.getInstance().setOaidData(oaid)
            }
        }

        // customDataMap must be filled before setAdditionalData below passes it to the SDK.
        initAdditionalData()

        // 设置 AF SDK Debug Log 开关（SDK Debug 模式调试日志）
        AppsFlyerLib.getInstance().setDebugLog(AdConfig.isSDKDebug())
        AppsFlyerLib.getInstance().setAndroidIdData(DeviceUtils.getAndroidId(context))
        AppsFlyerLib.getInstance().setImeiData(DeviceUtils.getDeviceId(context))

        // 设置 AF 自定义数据（包含 server_pkg_name, channel_info 等）
        try {
            LLog.d(TAG, "initData: set custom data")
            // Any exception from handing over the map is only logged, and startAF goes on to
            // consent and start regardless.
            AppsFlyerLib.getInstance().setAdditionalData(customDataMap)
        } catch (e: Exception) {
            LLog.d(TAG, "onCreate: setAdditional fail $e")
        }
    }

    /**
     * 设置 AF SDK 的 DMA 同意数据（AppsFlyer consent）。
     *
     * 根据用户是否在欧盟经济区（EEA）设置不同的同意数据：
     * - EEA 用户（isEEA = true）：setConsentData(AppsFlyerConsent.forGDPRUser(true, true))
     * - 非 EEA 用户（isEEA = false）：setConsentData(AppsFlyerConsent.forNonGDPRUser())
     */
    private fun setupDMAConsent() {
        // `== true` turns a missing provider or null flag into false, so that case gets
        // forNonGDPRUser consent.
        val isEEA = getParamsProvider()?.isEEA == true
        LLog.d(TAG, "[setupDMAConsent] isEEA=" + isEEA)

        val consentData = if (isEEA) {
            AppsFlyerConsent.forGDPRUser(true, true)
        } else {
            AppsFlyerConsent.forNonGDPRUser()
        }
        AppsFlyerLib.getInstance().setConsentData(consentData)
    }

    /**
     * 填充 AF 自定义数据 Map（customDataMap）。
     *
     * 收集以下数据：
     * - server_pkg_name、sdk_debug_mode、dap_ipv6
     * - DAP 信息：aos_channel、aos_adid、game_id，以及 mac_address
     * - channel_info、meta_install_referrer（海外）、app_instance_id（海外）
     * - park_sdk_version、ad_sdk_version 以及 DAP 预置数据
     */
    private fun initAdditionalData() {
        // If this first block throws, the method returns and none of the later keys are written;
        // the later blocks each catch on their own so one failure does not skip the next.
        var dapMap: Map<String, String>? = null
        try {
            customDataMap["server_pkg_name"] = DeviceUtils.getCbtPackageName()
            customDataMap["sdk_debug_mode"] = if (AdConfig.isSDKDebug()) "dev" else "product"
            val dapIpV6 = getParamsProvider()?.ipV6
            if (!dapIpV6.isNullOrBlank()) {
                customDataMap["dap_ipv6"] = dapIpV6
            }
            dapMap = getParamsProvider()?.dapInfo
        } catch (e: Exception) {
            LLog.e(TAG, "af initAdditionalData error!", e)
            return
        }

        // DAP 信息
        try {
            // Only these three DAP keys are copied; any other entries in dapMap are ignored.
            if (!dapMap.isNullOrEmpty()) {
                dapMap["aos_channel"]?.let { customDataMap["aos_channel"] = it }
                dapMap["aos_adid"]?.let { customDataMap["aos_adid"] = it }
                dapMap["game_id"]?.let { customDataMap["game_id"] = it }
            }
            // mac_address is written even when dapMap is empty; the "" fallback keeps a null out
            // of the concurrent map.
            customDataMap["mac_address"] = DeviceUtils.getMacAddress(mSDKContext?.application) ?: ""
        } catch (e: Exception) {
            LLog.e(TAG, "af initAdditionalData error!", e)
        }

        try {
            val dapChannelInfo = getParamsProvider()?.dapChannelInfo
            if (!dapChannelInfo.isNullOrBlank()) {
                customDataMap["channel_info"] = dapChannelInfo
            }
            // 海外添加 facebook 归因信息
            if (getParamsProvider()?.isForeign == true) {
                // The null result is normalised to "" and only non-blank text is stored, so a
                // value such as "  " is skipped.
                var fbInfo = getParamsProvider()?.facebookAttributionInfo
                if (fbInfo == null) {
                    fbInfo = ""
                }
                if (!fbInfo.isBlank()) {
                    customDataMap["meta_install_referrer"] = fbInfo
                }
            }
            // 海外添加 firebase 实例 ID
            putFirebaseId()
            // SDK 版本（park / ad）
            customDataMap["park_sdk_version"] = getParamsProvider()?.parkSdkVersion ?: ""
            customDataMap["ad_sdk_version"] = LLHAdKit.VERSION

            // LLHPresetData 接入
            val presetDataMap = PresetDataManager.getPresetData(LLHLogPresetDataType.DAP)
            // putAll runs last, so a preset key with the same name, such as "game_id", overwrites
            // the value set above.
            customDataMap.putAll(presetDataMap)
        } catch (e: Exception) {
            LLog.e(TAG, "af initAdditionalData error!", e)
        }
    }

    /**
     * 将 Firebase 实例 ID 写入 customDataMap（仅海外）。
     */
    private fun putFirebaseId() {
        LLog.d(TAG, "putFirebaseId: start")
        if (getParamsProvider()?.isForeign == true) {
            try {
                val firebaseId = getParamsProvider()?.firebaseIdFromSp ?: ""
                LLog.d(TAG, "putFirebaseId: $firebaseId")
                // Unlike meta_install_referrer, a missing id is still stored as "".
                customDataMap["app_instance_id"] = firebaseId
            } catch (e: Exception) {
                LLog.re(TAG, "putFirebaseId exception", e)
            }
        }
    }

    // ================================================================
    //  上报方法
    // ================================================================

    /**
     * 上报 AF 自定义事件。
     *
     * 事件名长度须小于 45 个字符，通过 `AppsFlyerLib.logEvent` 发送。
     * 只保留 key 与 value 均非空的参数。
     *
     * @param name 事件名（不能为空，长度须小于 45）
     * @param token 未使用
     * @param parameters 自定义参数 Map
     */
    override fun report(name: String, token: String?, parameters: Map<String, String>?) {
        LLog.d(TAG, "af report name $name")
        val context = mSDKContext?.application
        if (context == null) {
            LLog.d(TAG, "af report context is null")
            return
        }

        val afDevKey = getParamsProvider()?.afDevKey
        if (afDevKey.isNullOrBlank()) {
            LLog.d(TAG, "af report dev_key is null")
            return
        }

        // 事件名校验：不能为空，长度须小于 45
        if (TextUtils.isEmpty(name)) {
            LLog.d(TAG, "af report event name is null")
            return
        }
        // The limit is strict: a 44-character name passes, while a 45-character name is rejected.
        if (name.length >= 45) {
            LLog.re(TAG, "af report event name is over long")
            return
        }

        // The closed check runs after the context, key and name checks, so those failures are
        // logged first even when reporting is closed.
        if (mAdContext?.isReporterClosed(reportType) == true) {
            LLog.d(TAG, "af report closed. ignore report $name")
            return
        }

        try {
            val data = HashMap<String, Any?>()
            // Entries with an empty key or a null or empty value are dropped; e.g.
            // {"a":"1","b":""} is sent as {"a":"1"}.
            if (parameters != null && !parameters.isEmpty()) {
                for (key in parameters.keys) {
                    val value = parameters[key]
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        data[key] = parameters[key]
                    }
                }
            }

            AppsFlyerLib.getInstance().logEvent(context, name, data, object : AppsFlyerRequestListener {
                override fun onSuccess() {
                    LLog.reportTraceDebugLog(TAG, name + ", Event report successful")
                }

                override fun onError(i: Int, s: String) {
                    LLog.w(TAG, "af report " + name + ", Event failed to be sent. "
                            + "Error code: " + i + ", Error description: " + s)
                    // 上报失败异常只上报一次
                    if (errorEventNotified.compareAndSet(false, true)) {
                        LLog.reportException(TAG, "Report", "af report " + name
                                + ", Event failed to be sent. Error code: "
                                + i + ", Error description: " + s)
                    }
                }
            })
        } catch (e: Exception) {
            // Only exceptions thrown synchronously by building the map or calling logEvent land
            // here; asynchronous send failures go to onError.
            LLog.w(TAG, "af report is exception:$e")
        }
    }

    /**
     * 上报带有 af_currency 与 af_revenue 参数的 AF 事件。
     *
     * 事件名为 Purchase（忽略大小写）时以 af_purchase 上报。
     *
     * @param name 事件名
     * @param token 未使用
     * @param currency 币种（af_currency）
     * @param revenue 金额（af_revenue）
     * @param parameters 自定义参数
     */
    override fun reportWithRevenue(name: String, token: String?, currency: String,
                                   revenue: Double, parameters: Map<String, String>?) {
        try {
            LLog.d(TAG, "report Revenue name = $name, currency = $currency, revenue = $revenue")
            val context = mSDKContext?.application
            if (context == null) {
                LLog.d(TAG, "af reportWithRevenue context is null")
                return
            }

            val afDevKey = getParamsProvider()?.afDevKey
            if (afDevKey.isNullOrBlank()) {
                LLog.d(TAG, "af report dev_key is null")
                return
            }

            if (mAdContext?.isReporterClosed(reportType) == true) {
                LLog.d(TAG, "af reportWithRevenue report closed. ignore report $name")
                return
            }

            // LinkedHashMap keeps the filtered parameters in order, followed by the currency and
            // revenue keys.
            val data = LinkedHashMap<String, Any?>()
            if (parameters != null && !parameters.isEmpty()) {
                for (key in parameters.keys) {
                    val value = parameters[key]
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        data[key] = parameters[key]
                    }
                }
            }
            // These are written after the caller's parameters, so they override them; e.g.
            // parameters {"af_revenue":"1"} with revenue 2.5 send af_revenue as the Double 2.5.
            data["af_currency"] = currency
            data["af_revenue"] = revenue

            // "purchase" and "PURCHASE" both go out as af_purchase, while the caller's original
            // name appears only in the log messages.
            if ("Purchase".equals(name, ignoreCase = true)) {
                // Purchase 事件以 af_purchase 上报
                AppsFlyerLib.getInstance().logEvent(context, "af_purchase", data, object : AppsFlyerRequestListener {
                    override fun onSuccess() {
                        LLog.reportTraceDebugLog(TAG, name + ", Event report successful")
                    }

                    override fun onError(i: Int, s: String) {
                        LLog.w(TAG, "af reportWithRevenue " + name
                                + ", Event failed to be sent. Error code: " + i + ", Error description: " + s)
                        if (errorPurchaseNotified.compareAndSet(false, true)) {
                            LLog.reportException(TAG, "Report", "af reportWithRevenue " + name
                                    + ", Event failed to be sent. Error code: "
                                    + i + ", Error description: " + s)
                        }
                    }
                })
            } else {
                // Other names are sent under their own name with no request listener, so their
                // send failures are neither logged nor escalated; no name-length check is applied
                // on this path.
                AppsFlyerLib.getInstance().logEvent(context, name, data)
            }
        } catch (e: Exception) {
            LLog.w(TAG, "af reportWithRevenue is exception.", e)
        }
    }

    /**
     * 上报 AF 注册事件。
     *
     * 调用 report 上报 activation 事件，event_value1 为用户 uid。
     *
     * @param user 注册用户信息
     */
    override fun reportRegister(user: AdUserInfo) {
        LLog.d(TAG, "af reportRegister: ")

        // report checks the closed flag again, along with context, dev key and name, so failures
        // there return silently from report.
        if (mAdContext?.isReporterClosed(reportType) == true) {
            LLog.d(TAG, "af reportRegister report closed.")
            return
        }

        try {
            val data = HashMap<String, String>()
            // event_value1 passes through report's parameter filter, so it is dropped if the uid
            // string is empty.
            data["event_value1"] = user.appUid.toString()
            report("activation", null, data)
        } catch (e: Exception) {
            LLog.re(TAG, "reportRegister exception", e)
        }
    }
}

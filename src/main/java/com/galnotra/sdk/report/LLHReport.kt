/*
 * Each entry point looks up its service from ServiceManager at call time and forwards to it,
 * logging a warning when the service is not registered. Client logs go to the short-task executor,
 * so sendClientLog returns before GameTrackService sends anything. A DAP event goes one of two
 * ways. When SDKConfig.isUseAdKit is set, it is sent to AdParkBridgeService as a flat map.
 * Otherwise it goes to DAPReportService, and a purchase with an order id is also committed to
 * PurchaseReportService. getGameServerReportParams builds a string map from SDKConfig, DeviceUtils
 * and the current user, with empty strings for absent values.
 */
package com.galnotra.sdk.report

import android.content.Context
import android.content.pm.PackageManager
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.adapi.AdParkBridgeService
import com.galnotra.sdk.base.config.AndroidResConfig
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.manager.ThreadManager
import com.galnotra.sdk.base.report.DAPReportService
import com.galnotra.sdk.base.report.GameTrackService
import com.galnotra.sdk.base.report.PurchaseReportService
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.ReportUtil
import com.galnotra.sdk.report.dap.DAPEvent
import com.galnotra.sdk.report.dap.DAPPurchaseEvent
import com.galnotra.sdk.report.dap.DapBaseEvent
import org.json.JSONException
import org.json.JSONObject

object LLHReport {

    private const val TAG = "LLHReport"

    /**
     *  获取日志服务中的tag属性
     *  @param context: 上下文对象
     *  @return Map<String, String>
     */
    fun getSLSTagParam(context: Context): Map<String, String> {
        LLog.d(TAG, "getSLSTagParam")
        // The service's map is copied into a new mutable map; with no GameTrackService registered,
        // an empty map is returned.
        return ServiceManager.getInstance().get(GameTrackService::class.java)?.getSLSTagParam(context)?.toMutableMap()
            ?: mutableMapOf()
    }

    /**
     *  获取日志服务中的content属性
     *  @return Map<String, String>
     */
    fun getSLSCommonParam(): Map<String, String> {
        LLog.d(TAG, "getSLSCommonParam")

        // The map is copied so that svr_region can be added below without writing into the
        // service's own map.
        val content = ServiceManager.getInstance().get(GameTrackService::class.java)?.getSLSCommonParam()?.toMutableMap()
            ?: mutableMapOf()
        // 增加svr_region，使用SDK配置中的gmEnvId，如果没有则使用空字符串
        val svrRegion = SDKConfig.configParams.gmEnvId ?: ""
        // This overwrites any svr_region the service supplied; with a null gmEnvId the key is
        // still present, holding an empty string.
        content["svr_region"] = svrRegion
        return content
    }

    /**
     * 自定义埋点
     *
     * @param type Bidata后台配置的埋点表内数据
     * @param content 追加到content中的自定义数据
     * @param withPlatCommonParams 是否带平台log模块公共参数
     */
    fun sendClientLog(type: String?, content: HashMap<String, String>?, withPlatCommonParams: Boolean = false) {
        // A blank type, a null content or an empty map all stop here, so no task is scheduled.
        if (type.isNullOrBlank() || content.isNullOrEmpty()) {
            LLog.e(TAG, "sendClientLog, type or content is null")
            return
        }
        LLog.d(TAG, "sendClientLog, type = $type, withPlatCommonParams = $withPlatCommonParams")
        
        val gameTrackService = ServiceManager.getInstance().get(GameTrackService::class.java)
        if (gameTrackService != null) {
            // The service is looked up on the caller thread, but the send runs later on the
            // executor, so this method does not wait for it.
            ThreadManager.getInstance().getShortTaskExecutor().execute {
                gameTrackService.sendClientLog(type, content, withPlatCommonParams)
            }
        } else {
            LLog.w(TAG, "sendClientLog. GameTrackService not found.")
        }
    }

    fun sendClientLog(type: String?, content: HashMap<String, String>?) {
        // Same as the three-argument form with withPlatCommonParams set to false.
        sendClientLog(type, content, false)
    }

    /**
     * DAP埋点上报
     * 
     * @param event DapBaseEvent 事件
     */
    fun sendDAPEvent(event: DapBaseEvent) {
        // 特定事件的日志打印
        when (event) {
            is DAPPurchaseEvent -> {
                LLog.d(TAG, "sendDAPEvent, name = ${event.eventName}, currency = ${event.currency}, revenue = ${event.revenue}, orderId = ${event.orderId}")
                // 检查订单号
                if (event.orderId.isBlank()) {
                    // A blank order id is only flagged here and the event continues, but the
                    // PurchaseReportService commit further down is skipped for it.
                    LLog.e(TAG, "sendDAPEvent: orderId is empty, please check your code!")
                    // The toast appears only when isSDKDebug is true and SDKConfig.context is
                    // non-null.
                    if (SDKConfig.configParams.isSDKDebug) {
                        SDKConfig.context?.let {
                            Toasts.show(it, "!!!!!支付事件上报未传入订单号，请联系开发排查!!!!!")
                        }
                    }
                }

                // isReportPurchaseFromDap=true 时支付事件不在此处上报，直接返回
                if (SDKConfig.configParams.isReportPurchaseFromDap) {
                    LLog.d(TAG, "dap report purchase event, return")
                    // Returning here skips both the AdKit and the DAPReportService paths, so with
                    // this flag set no purchase event is sent from this method.
                    return
                }
            }
            is DAPEvent -> {
                LLog.d(TAG, "sendDAPEvent, name = ${event.eventName}, params = ${event.params}")
            }
        }
        // LilithReportModuleLoader sets isUseAdKit once at load and registers only that path's
        // services, so each branch finds only its own services.
        if (SDKConfig.isUseAdKit) {
            // AdKit path: events go through AdParkBridgeService only, not the legacy DAP report service.
            val params = buildAdEventParams(event)
            val adEventService = ServiceManager.getInstance().get(AdParkBridgeService::class.java)
            if (adEventService == null) {
                LLog.w(TAG, "isUseAdKit=true but AdEventService not available, dropping event")
                // The event is lost here; it does not fall back to DAPReportService.
                return
            }
            // For example, a DAPEvent with non-empty params becomes a map holding event_params and
            // event_name.
            adEventService.dispatch("track_event", params)
        } else {
            val reportService = ServiceManager.getInstance().get(DAPReportService::class.java)
            if (reportService != null) {
                reportService.sendDAPEvent(event)
            } else {
                // A missing DAPReportService only logs; the purchase commit below still runs on
                // its own.
                LLog.w(TAG, "sendDAPEvent. ReportService not found.")
            }

            // isReportPurchaseFromDap=false 时，支付事件在BI维度单独上报
            if (event is DAPPurchaseEvent &&
                !SDKConfig.configParams.isReportPurchaseFromDap &&
                event.orderId.isNotBlank()
            ) {
                // 在BI维度 上报订单
                ServiceManager.getInstance().get(PurchaseReportService::class.java)
                    ?.commitOrder(event.orderId)
            }
        }
    }

    /**
     * Builds the flat parameter map for [AdParkBridgeService.dispatch] from a [DapBaseEvent].
     *
     * Keys:
     *  - `event_name` — event identifier
     *  - `event_params` — event params, only when not empty
     *  - `revenue` / `currency` / `order_id` — purchase events only
     */
    private fun buildAdEventParams(event: DapBaseEvent): MutableMap<String, Any> {
        // Values are Any, so revenue and params keep their own types instead of being turned into
        // strings.
        val out = mutableMapOf<String, Any>()

        // event_params is left out when params is null or empty, so readers must treat it as
        // optional.
        event.params?.takeIf { it.isNotEmpty() }?.let { out["event_params"] = it }

        when (event) {
            is DAPPurchaseEvent -> {
                out["event_name"] = event.eventName
                out["revenue"] = event.revenue
                out["currency"] = event.currency
                out["order_id"] = event.orderId
            }
            is DAPEvent -> {
                out["event_name"] = event.eventName
            }
            else -> throw NoWhenBranchMatchedException()
        }
        return out
    }

    /**
     * 获取游戏监控上报服务器的公共参数
     * 
     * @param context 上下文
     * @return Map<String, String> 包含游戏服务器上报所需的公共参数
     */
    @Throws(PackageManager.NameNotFoundException::class, JSONException::class)
    fun getGameServerReportParams(context: Context): Map<String, String>{
        LLog.d(TAG, "getGameServerReportParams")
        val params = mutableMapOf<String, String>()
        
        // 获取操作系统值
        val osValue = if (DeviceUtils.isHarmonyOS) "harmony" else "android"
        
        // 基本应用信息
        params["game_id"] = SDKConfig.configParams.gameId
        params["pkg"] = SDKConfig.configParams.packName
        params["channel"] = SDKConfig.configParams.channelId
        
        // 设备标识信息
        params["android_id"] = DeviceUtils.getAndroidId(context)
        params["google_aid"] = DeviceUtils.getGoogleAdIdFromCache(context)
        params["os"] = osValue
        
        // 系统和应用信息

        params["os_version"] = DeviceUtils.OSVersion

        // 获取应用版本
        var appVersion = ""
        // getPackageInfo throws NameNotFoundException if the package is not found, and this method
        // declares it rather than catching it; a null versionName becomes an empty string.
        context.packageManager?.let { pm ->
            appVersion = pm.getPackageInfo(context.packageName, 0)?.versionName ?: ""
        }
        params["app_version"] = appVersion

        params["device_model"] = DeviceUtils.deviceModel
        
        // 语言设置
        val locale = SDKConfig.locale
        params["language"] = DeviceUtils.getLilithLanguageCode(locale)
        
        // 当前用户信息，未登录时为空字符串
        params["lilith_id"] = accountService?.getCurrentUser()?.userInfo?.lilithId ?: ""
        // Each user field reads the accountService getter again, so a missing service or a
        // logged-out user gives an empty string for that field.
        params["sdk_region"] = accountService?.getCurrentUser()?.userInfo?.sdkServerRegion ?: ""

        // SDK版本信息
        val sdkVersion = AndroidResConfig.getConfigValue(context, "lilith_sdk_version_name", String::class.java, "")
        // The config lookup can return null, hence this extra fallback to an empty string.
        params["sdk_version"] = sdkVersion ?: ""
        // os and os_type carry the same value, harmony or android.
        params["os_type"] = osValue
        params["open_id"] = accountService?.getCurrentUser()?.userInfo?.gmOpenId ?: ""

        // device_ext is a JSON object string with a single oaid key; if the stored oaid is null,
        // org.json drops the key and the string is {}.
        val ext = JSONObject().apply {
            put("oaid", ReportUtil.getOaIdFromSp(SDKConfig.context))
        }.toString()
        params["device_ext"] = ext

        // 服务区标识
        params["svr_region"] = SDKConfig.configParams.gmEnvId ?: ""

        // 获取阿里云日志会话ID，失败时为空字符串
        val logSessionId = runCatching {
            // Any exception from this lookup is logged and replaced with an empty string, so the
            // parameter map is still returned.
            DeviceUtils.getAliLogSessionId()
        }.onFailure { error ->
            LLog.w(TAG, "Failed to get log_session_id", error)
        }.getOrDefault("")
        params["log_session_id"] = logSessionId
        return params
    }

    /**
     * This is a computed property: every read queries ServiceManager again instead of caching the
     * service.
     */
    private val accountService: AccountService?
        get() = ServiceManager.getInstance().get(AccountService::class.java)

}

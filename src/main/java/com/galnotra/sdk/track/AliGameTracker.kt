/*
 * Forwards the game's tracking and diagnostic calls to the AliLogApplication and AliLogerCPManager
 * singletons. sendClientLog copies the game's parameters, records the event time and the pretest
 * flag when it is called, and then passes a deferred report to SLSReportStrategy. Inside that
 * report, events chosen for injection have their map merged with lite common parameters. Those
 * parameters combine a static part, built once and shared through staticParamsCache, with device,
 * account and event fields that are read again on every merge. Game debug logs are gated by
 * gameDebugLogSwitch, and the integer log types 0 to 2 map onto LogType values.
 */
package com.galnotra.sdk.track

import android.content.Context
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.adapi.AdParkBridgeService
import com.galnotra.sdk.base.config.AndroidResConfig
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.report.GameTrackService
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.log.LLHDebug
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.ReportUtil
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.logalihelper.AliLogApplication
import com.galnotra.sdk.logalihelper.AliLogerCPManager
import com.galnotra.sdk.logalihelper.contant.LogType
import com.galnotra.sdk.logalihelper.helper.SLSReportStrategy
import com.galnotra.sdk.logalihelper.logInterface.SLSReportFunction
import com.galnotra.sdk.logalihelper.utils.LoggerAppUtils
import com.galnotra.sdk.track.sls.SlsReportConstants
import org.json.JSONObject
import java.util.UUID

class AliGameTracker(private val mSDKContext: SDKContext) : GameTrackService {
    private val TAG = "GameTrackService"
    /**
     * Starts true, so sendGameDebugLog forwards logs until initTrack reads the configured value.
     */
    private var gameDebugLogSwitch: Boolean = true

    override fun initTrack() {
        // 游戏诊断日志开关
        gameDebugLogSwitch =
            SDKConfig.readOnlyConfigBundle.getBoolean("lilith_sdk_game_sls_report", true)
        LLog.d(TAG, "game_sls_log switch = $gameDebugLogSwitch")
    }

    override fun getSLSTagParam(context: Context): Map<String, String> {
        return AliLogApplication.getInstance().getSLSTagParams(context)
    }

    override fun getSLSCommonParam(): Map<String, String> {
        return AliLogApplication.getInstance().slsCommonParam
    }

    override fun sendClientLog(logType: String, map: HashMap<String, String>, withPlatCommonParams: Boolean) {
        // The injection decision is made now, but the merge itself runs later inside report(), so
        // the lite values reflect the moment the strategy invokes it.
        val shouldInject = shouldInjectCommonParams(logType, withPlatCommonParams)

        // The copy keeps later changes to the caller's map out of the deferred report.
        val params = HashMap(map)
        // Captured at call time and sent separately from the event_time field that the merge
        // writes, which is stamped at report time.
        val eventTimeStr = LoggerAppUtils.getUTCTimeStr()

        // 预测试流程: 开关开启 && 已确认协议
        val isPretest = LLHDebug.slsPretest && mSDKContext.lifecycle.stateAtLease(SDKLifecycle.State.AgreementConfirmed)

        SLSReportStrategy.send(object : SLSReportFunction {
            override fun report() {
                // 需要注入时合并Lite公共参数
                val reportParams = if (shouldInject) mergeWithLiteCommonParams(logType, params) else params
                AliLogApplication.getInstance().sendClientLog(logType, reportParams, isPretest, eventTimeStr)
            }
        })
    }

    /**
     * The checks run in order and the first match wins. An event that is not forced, not in
     * CORE_TB_EVENTS and has no Parkway list gets false.
     */
    private fun shouldInjectCommonParams(eventId: String, withPlatCommonParams: Boolean): Boolean {
        // 优先检查外部传入的强制标志
        if (withPlatCommonParams) {
            LLog.d(TAG, "log_type $eventId force inject by withPlatCommonParams=true")
            return true
        }

        // CORE_TB_EVENTS - 核心事件
        if (SlsReportConstants.CORE_TB_EVENTS.contains(eventId)) {
            LLog.d(TAG, "log_type $eventId in CORE_TB_EVENTS")
            return true
        }

        // Parkway 配置
        val liteCommonParamsEvents = SDKConfig.configParams.slsLiteCommonParamsEvents
        // A null Parkway list counts as not listed.
        if (liteCommonParamsEvents?.contains(eventId) == true) {
            LLog.d(TAG, "log_type $eventId in Parkway config")
            return true
        }

        return false
    }

    /**
     * 合并Lite公共参数到游戏参数中
     * 规则：SDK强制覆盖字段 > 游戏优先字段 > 游戏原始字段
     */
    internal fun mergeWithLiteCommonParams(
        eventId: String,
        gameParams: HashMap<String, String>
    ): HashMap<String, String> {
        // If anything throws, the unmerged gameParams are returned and the event is still
        // reported.
        return try {
            val liteCommonParams = getLiteCommonParams()
            val mergedParams = HashMap<String, String>(gameParams)

            // 第一步：SDK_FORCE_OVERRIDE_FIELDS - 强制使用SDK值覆盖
            SlsReportConstants.SDK_FORCE_OVERRIDE_FIELDS.forEach { field ->
                liteCommonParams[field]?.let { sdkValue ->
                    mergedParams[field] = sdkValue
                }
            }

            // 第二步：GAME_PRIORITY_FIELDS - 游戏没传递才使用SDK值
            SlsReportConstants.GAME_PRIORITY_FIELDS.forEach { field ->
                if (!mergedParams.containsKey(field)) {
                    // containsKey treats a key the game sent with an empty string as present, so
                    // the SDK value does not fill it.
                    liteCommonParams[field]?.let { sdkValue ->
                        mergedParams[field] = sdkValue
                    }
                }
            }
            // 其他字段：游戏优先（已存在于mergedParams中）
            LLog.d(TAG, "Merged lite common params for $eventId, field count: ${mergedParams.size}")
            mergedParams
        } catch (e: Exception) {
            LLog.e(TAG, "Failed to merge lite common params", e)
            gameParams
        }
    }

    @Volatile
    private var staticParamsCache: Map<String, String>? = null

    private fun getLiteCommonParams(): Map<String, String> {
        return try {
            // With no context the result is empty, so the merge adds nothing and the game's fields
            // pass through.
            val context = SDKConfig.context ?: run {
                LLog.e(TAG, "getLiteCommonParams: context is null")
                return emptyMap()
            }

            val params = mutableMapOf<String, String>()

            // 第一部分：静态参数（首次调用后缓存）
            val staticParams = getOrCreateStaticParams(context)
            params.putAll(staticParams)

            // 第二部分：每次都动态获取的参数
            params["android_id"] = DeviceUtils.getAndroidId(context)
            // 使用缓存版本
            params["google_aid"] = DeviceUtils.getGoogleAdIdFromCache(context)
            // 动态获取OAID
            params["device_ext"] = JSONObject().apply {
                put("oaid", ReportUtil.getOaIdFromSp(SDKConfig.context))
            }.toString()
            // 动态获取游戏ID
            params["game_id"] = SDKConfig.configParams.gameId ?: ""
            // 动态获取包名
            params["pkg"] = SDKConfig.configParams.packName ?: ""
            // 动态生成当前时间
            params["event_time"] = LoggerAppUtils.getUTCTimeStr()
            // 动态生成UUID
            params["event_id"] = UUID.randomUUID().toString()
            // Log客户端SessionID
            params["log_session_id"] = runCatching {
                // A failure here leaves only this field empty instead of discarding the whole map.
                DeviceUtils.getAliLogSessionId()
            }.onFailure { error ->
                LLog.e(TAG, "Failed to get log_session_id", error)
            }.getOrElse { "" }

            // When no AccountService is registered, or there is no user or role, open_id, role_id
            // and server_id become empty strings.
            val accountService = ServiceManager.instance.get(AccountService::class.java)
            // open_id
            params["open_id"] = accountService?.getCurrentUser()?.userInfo?.gmOpenId ?: ""
            // 游戏角色ID
            params["role_id"] = accountService?.getCurrentRoleInfo()?.roleId ?: ""
            // 游戏服务器ID
            params["server_id"] = accountService?.getCurrentRoleInfo()?.serverIdForReport ?: ""

            LLog.d(TAG, "getLiteCommonParams: ${params.size} fields, " +
                "staticCached=${staticParamsCache != null}")
            params
        } catch (e: Exception) {
            // Any other failure drops every field, including the cached static ones.
            LLog.e(TAG, "Failed to get lite common params", e)
            emptyMap()
        }
    }

    /**
     * 获取或创建静态参数（首次创建后缓存）
     * 静态参数在进程生命周期内不会改变
     */
    private fun getOrCreateStaticParams(context: Context): Map<String, String> {
        // Every call after the first returns the same cached map.
        staticParamsCache?.let { cached ->
            return cached
        }

        val params = mutableMapOf<String, String>()

        val osType = if (DeviceUtils.isHarmonyOS) "harmony" else "android"

        // 预计算静态值
        params["version"] = "1"
        params["idfa"] = ""  // Android不支持
        params["os"] = osType
        params["os_version"] = DeviceUtils.OSVersion
        // If the package lookup fails, app_version is an empty string and the cache is still
        // created.
        params["app_version"] = try {
            context.packageManager.getPackageInfo(context.packageName, 0)?.versionName ?: ""
        } catch (e: Exception) {
            ""
        }
        params["device_model"] = DeviceUtils.deviceModel
        params["sdk_version"] = AndroidResConfig.getConfigValue(context, "lilith_sdk_version_name", String::class.java, "") ?: ""

        // ad_sdk_version - 通过服务接口获取
        ServiceManager.instance.get(AdParkBridgeService::class.java)?.let { adService ->
            params["ad_sdk_version"] = adService.getAdVersion()
        }

        // When no AdParkBridgeService is registered, ad_sdk_version is left out entirely rather
        // than set to empty, so the merge has no SDK value for it.
        LLog.d(TAG, "Static params cache created with ${params.size} fields")
        // The cache is assigned only after the map is complete, so readers never see a partial
        // set.
        staticParamsCache = params
        return params
    }

    override fun sendGameDebugLog(tag: String, logInfo: String, logLevel: Int) {
        try {
            // When the switch is off, every level is dropped, including the local log.
            if (!gameDebugLogSwitch) {
                LLog.e(TAG, "game debug log filter")
                return
            }
            // Only levels 2 to 5 are uploaded through gameCpReportLog. For example, level 1 or
            // level 6 goes only to the local log.
            if (logLevel < 2) {
                LLog.d(tag, logInfo)
            } else if (logLevel <= 5) {
                AliLogerCPManager.getInstance().gameCpReportLog(tag, logInfo, logLevel)
            } else {
                LLog.d(tag, logInfo)
            }
        } catch (e: Exception) {
            LLog.w(TAG, "sendGameDebugLog error!", e)
        }
    }

    override fun report(eventName: String, logInfoJson: String?) {
        // A blank event name, or a null or blank payload, is logged as a warning and not sent.
        if (eventName.isBlank() || logInfoJson.isNullOrBlank()) {
            LLog.w(TAG, "eventName or logInfoJson is null")
            return
        }
        try {
            AliLogerCPManager.getInstance().cpReportLog(eventName, logInfoJson)
        } catch (e: Exception) {
            LLog.w(TAG, "report error!", e)
        }
    }

    override fun reportLogin(user: User) {
    }

    override fun report(eventName: String, token: String?, parameters: Map<String, String>?) {
        if (eventName.isBlank()) {
            return
        }
        try {
            // Values are collected in order event_value1 to event_value5, and missing keys are
            // skipped rather than padded. So a map with only event_value1 and event_value3 yields
            // a two-element list. Null parameters send an empty list.
            val eventValueList = mutableListOf<String?>()
            if (parameters?.containsKey("event_value1") == true) {
                eventValueList.add(parameters["event_value1"])
            }
            if (parameters?.containsKey("event_value2") == true) {
                eventValueList.add(parameters["event_value2"])
            }
            if (parameters?.containsKey("event_value3") == true) {
                eventValueList.add(parameters["event_value3"])
            }
            if (parameters?.containsKey("event_value4") == true) {
                eventValueList.add(parameters["event_value4"])
            }
            if (parameters?.containsKey("event_value5") == true) {
                eventValueList.add(parameters["event_value5"])
            }
            AliLogerCPManager.getInstance().cpReportEvents(eventName, eventValueList)
        } catch (e: Exception) {
            LLog.w(TAG, "report error!", e)
        }
    }

    override fun reportRegister(user: User) {
        try {
            // Goes through the three-argument report with an empty token, which that method does
            // not read. Only entries keyed event_value1 to event_value5 in the built map reach the
            // upload.
            report("NewReg", "", ReportUtil.createParameterMapFromArray(arrayOf(user.appUid.toString())).mapValues { it.value.orEmpty() })
        } catch (e: Exception) {
            LLog.w(TAG, "reportRegister error!", e)
        }
    }

    override fun isLogEnable(logType: Int): Boolean {
        // Any value other than 0, 1 or 2, including negative ones, falls back to LOGGER_SDK_DEBUG.
        val logTypeEnum = when (logType) {
            0 -> LogType.LOGGER_SDK_DEBUG
            1 -> LogType.LOGGER_GAME_DEBUG
            2 -> LogType.LOGGER_ALL
            else -> LogType.LOGGER_SDK_DEBUG
        }
        return AliLogApplication.getInstance().isLogEnable(logTypeEnum)
    }

    override fun enableLogReport(logType: Int, isOn: Boolean) {
        // Uses the same mapping as isLogEnable, so an unknown type switches SDK debug reporting.
        val logTypeEnum = when (logType) {
            0 -> LogType.LOGGER_SDK_DEBUG
            1 -> LogType.LOGGER_GAME_DEBUG
            2 -> LogType.LOGGER_ALL
            else -> LogType.LOGGER_SDK_DEBUG
        }
        AliLogApplication.getInstance().enableLogReport(logTypeEnum, isOn)
    }
}

/*
 * Drives SDK start-up: it reads env IDs and region settings from ParkConfig.json through
 * SDKConfig, can write those regions onto an LLHConfiguration, and launches coroutines that run
 * the init steps. initParkWayConfigInfo fetches the parkway config and then runs the
 * user-agreement flow. initAfterAgreementAgreed runs only the agreement step. Both report success
 * or an error-code string on Dispatchers.Main, through extension functions that read the callback
 * from a supplier at delivery time. In the first flow, an SLS token request is guarded by a local
 * flag, so once it has run, later calls do nothing.
 */
package com.galnotra.sdk.base.strategy

import android.app.Activity
import androidx.core.util.Supplier
import com.galnotra.sdk.InitializeFunnel
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.LLHConfiguration
import com.galnotra.sdk.base.sls.SlsTokenApi
import com.galnotra.sdk.bloc.AgreementBLoC
import com.galnotra.sdk.bloc.ParkWayConfigBLoC
import com.galnotra.sdk.common.callback.ParkInitCallback
import com.galnotra.sdk.common.constant.AreaCodeType
import com.galnotra.sdk.common.constant.PublishRegion
import com.galnotra.sdk.common.constant.PublisherType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.GeneralException
import com.galnotra.sdk.parkway.GetParkwayConfigException
import com.galnotra.sdk.parkway.ParkwayConfigManager
import com.galnotra.sdk.sls.RefreshType
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object InitManager {

    private const val TAG = "InitManager"
    private const val KEY_PARKWAY_ENV_IDS = "parkway_env_ids"

    /**
     * 从 ParkConfig.json 解析可用的 parkway env IDs 列表。
     * @return null 表示 ParkConfig.json 不存在或为空
     */
    fun parseConfiguredEnvIds(): List<String>? {
        // Returning null when there is no ParkConfig lets callers tell a missing file apart from
        // whatever list getParkConfigStringList returns.
        if (!SDKConfig.hasParkConfig()) return null
        return SDKConfig.getParkConfigStringList(KEY_PARKWAY_ENV_IDS)
    }

    /**
     * 从 ParkConfig.json 解析发行区域，返回 (publisherType, areaCodeType) 对。
     * 解析规则：
     * - park_server_region: "lilith" → PublisherType.TYPE_LILITH, "farlight" → PublisherType.TYPE_FARLIGHT, "" → null
     * - park_game_publish_region: PublishRegion.MAINLAND → AreaCodeType.TYPE_DOMESTIC,
     *   TAIWAN/OTHER → AreaCodeType.TYPE_ABROAD, VIETNAM → AreaCodeType.TYPE_VIETNAM, "" → null
     * @return Pair(PublisherType?, AreaCodeType?) 两个值均可为 null
     */
    private fun parseParkConfigRegion(): Pair<PublisherType?, AreaCodeType?> {
        // Without a context or a ParkConfig, both values are null, so
        // applyParkConfigRegionOverride leaves the configuration unchanged.
        val ctx = SDKConfig.context
        if (ctx == null) {
            LLog.w(TAG, "parseParkConfigRegion: context is null")
            return Pair(null, null)
        }
        if (!SDKConfig.hasParkConfig()) {
            LLog.d(TAG, "parseParkConfigRegion: ParkConfig.json not found or empty")
            return Pair(null, null)
        }

        val publishRegion = SDKConfig.getParkConfigString("park_game_publish_region")
        val serverRegion = SDKConfig.getParkConfigString("park_server_region")

        // 解析 PublisherType
        val publisherType = when (serverRegion) {
            "lilith" -> PublisherType.TYPE_LILITH
            "farlight" -> PublisherType.TYPE_FARLIGHT
            else -> {
                // An empty server region counts as unset and is not logged; any other unrecognised
                // value is logged and then ignored.
                if (serverRegion.isNotEmpty()) {
                    LLog.w(TAG, "parseParkConfigRegion: unknown park_server_region = $serverRegion")
                }
                null
            }
        }

        // 解析 AreaCodeType
        val areaCodeType = when (publishRegion) {
            // For example, a publish region equal to PublishRegion.TAIWAN.type maps to
            // TYPE_ABROAD, the same as OTHER.
            PublishRegion.MAINLAND.type -> AreaCodeType.TYPE_DOMESTIC
            PublishRegion.TAIWAN.type, PublishRegion.OTHER.type -> AreaCodeType.TYPE_ABROAD
            PublishRegion.VIETNAM.type -> AreaCodeType.TYPE_VIETNAM
            "" -> null
            else -> {
                LLog.w(TAG, "parseParkConfigRegion: unknown park_game_publish_region = $publishRegion")
                null
            }
        }

        return Pair(publisherType, areaCodeType)
    }

    /**
     * 如果 ParkConfig.json 中有有效的发行区域配置，用其覆盖 configuration 的 publisherType 和 areaCodeType。
     * @param configuration 待覆盖的 LLHConfiguration
     */
    fun applyParkConfigRegionOverride(configuration: LLHConfiguration) {
        val (parsedPublisherType, parsedAreaCodeType) = parseParkConfigRegion()
        // Each field is overridden on its own: a ParkConfig with only park_server_region
        // "farlight" sets publisherType to TYPE_FARLIGHT and keeps the existing areaCodeType.
        if (parsedPublisherType != null) {
            LLog.d(TAG, "using parkConfig.json publisherType: $parsedPublisherType")
            configuration.publisherType = parsedPublisherType
        }
        if (parsedAreaCodeType != null) {
            LLog.d(TAG, "using parkConfig.json areaCodeType: $parsedAreaCodeType")
            configuration.areaCodeType = parsedAreaCodeType
        }
    }

    /**
     * Launches config fetch, then the agreement flow, in the given scope and returns the Job; the
     * callback receives exactly one initFail or initSuccess unless the job stops first.
     */
    fun initParkWayConfigInfo(
        activity: Activity?,
        coroutineScope: CoroutineScope,
        parkWayEnvId: String,
        parkWayConfigBLoC: ParkWayConfigBLoC,
        agreementBLoC: AgreementBLoC,
        callbackSupplier: Supplier<ParkInitCallback>,
    ): Job {
        return coroutineScope.launch {
            LLog.d(TAG, "initParkWay: $parkWayEnvId ${System.currentTimeMillis()}")
            // The funnel gets 1 when ParkwayConfigManager.shouldUpdateConfig is true for this env
            // ID, and 2 otherwise.
            InitializeFunnel.callInitialize(
                if (ParkwayConfigManager.shouldUpdateConfig(parkWayEnvId)) {
                    1
                } else {
                    2
                }
            )
            // The flag is local to this launch, so each call to initParkWayConfigInfo can request
            // the token once.
            var sendGetSlsToken = false
            val sendGetSlsTokenAction: () -> Unit = {
                if (!sendGetSlsToken && isActive) {
                    sendGetSlsToken = true
                    // Catching Throwable keeps a token failure from breaking the init flow; it is
                    // only logged.
                    try {
                        SlsTokenApi.getSlsToken(RefreshType.ACTIVE_REFRESH)
                    } catch (e: Throwable) {
                        LLog.e(TAG, "getSlsToken fail", e)
                    }
                }
            }
            // On config failure the token is still requested, and the error is mapped to a code:
            // GetParkwayConfigException passes its errCode string, GeneralException's errCode is
            // stringified, CancellationException gives "-8", and anything else gives "-1".
            parkWayConfigBLoC.initParkWayConfig().onFailure {
                sendGetSlsTokenAction()
                val errCode = when (it) {
                    is GetParkwayConfigException -> it.errCode
                    is GeneralException -> it.errCode.toString()
                    is CancellationException -> "-8"
                    else -> "-1"
                }
                onInitFail(errCode, callbackSupplier)
                return@launch // 如果初始化配置失败，不继续执行协议流程
            }
            // The agreement flow receives the token action so it can trigger the request itself;
            // the call after it makes sure the request happens even if the flow never did, and the
            // flag turns it into a no-op otherwise.
            val userAgreementStatusResult = agreementBLoC.invokeAgreement(activity, sendGetSlsTokenAction)
            sendGetSlsTokenAction()
            // Agreement failures map to numeric codes: the GeneralException errCode, -8 for
            // cancellation, or -1, then converted to a string.
            userAgreementStatusResult.onFailure {
                LLog.e(TAG, "invokeAgreement fail", it)
                val errCode = when (it) {
                    is GeneralException -> it.errCode
                    is CancellationException -> -8
                    else -> -1
                }
                onInitFail(errCode.toString(), callbackSupplier)
            }
            if (userAgreementStatusResult.isSuccess) {
                onInitSuccess(callbackSupplier)
            }
        }
    }

    /**
     * Runs only the agreement step, with no activity and no token action, and reports the result
     * to the callback the same way.
     */
    fun initAfterAgreementAgreed(
        coroutineScope: CoroutineScope,
        agreementBLoC: AgreementBLoC,
        callbackSupplier: Supplier<ParkInitCallback>,
    ): Job {
        return coroutineScope.launch {
            LLog.d(TAG, "initAfterAgreementAgreed: ${System.currentTimeMillis()}")
            val userAgreementStatusResult = agreementBLoC.invokeAgreement(null)
            userAgreementStatusResult.onFailure {
                LLog.e(TAG, "invokeAgreement fail", it)
                val errCode = when (it) {
                    is GeneralException -> it.errCode
                    is CancellationException -> -8
                    else -> -1
                }
                onInitFail(errCode.toString(), callbackSupplier)
            }
            if (userAgreementStatusResult.isSuccess) {
                onInitSuccess(callbackSupplier)
            }
        }
    }

    private suspend fun onInitSuccess(callbackSupplier: Supplier<ParkInitCallback>) {
        // Switching to Dispatchers.Main runs the callback on the main thread and suspends the
        // launched coroutine until it returns.
        withContext(Dispatchers.Main) {
            this@InitManager.onInitSuccessBlock(parkSDKApiSupplier = callbackSupplier)
        }
    }

    private suspend fun onInitFail(errorCode: String, callbackSupplier: Supplier<ParkInitCallback>) {
        withContext(Dispatchers.Main) {
            this@InitManager.onInitFailBlock(errorCode, callbackSupplier)
        }
    }
}

/**
 * 初始化结果交给回调；supplier 给出 null 时不回调
 */
internal fun InitManager.onInitSuccessBlock(parkSDKApiSupplier: Supplier<ParkInitCallback>) {
    parkSDKApiSupplier.get()?.initSuccess()
}

/**
 * Failure counterpart of onInitSuccessBlock: the supplier is read at delivery time, so whichever
 * callback it gives then receives the code, and a null one is skipped.
 */
internal fun InitManager.onInitFailBlock(errorCode: String, parkSDKApiSupplier: Supplier<ParkInitCallback>) {
    parkSDKApiSupplier.get()?.initFail(errorCode)
}

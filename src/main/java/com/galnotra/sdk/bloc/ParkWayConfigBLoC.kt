package com.galnotra.sdk.bloc

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.LLHConfiguration
import com.galnotra.sdk.base.strategy.SDKConfigManager
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.bean.ParkWayInfo
import com.galnotra.sdk.core.bean.ReportJsonInfo
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.lifecycle.SDKLifecycleNotifier
import com.galnotra.sdk.parkway.ConfigPair
import com.galnotra.sdk.parkway.getConfig
import kotlinx.coroutines.coroutineScope

/**
 * 获取环境的 parkway 配置并写入 SDKConfig，生命周期进入 Configured
 */
class ParkWayConfigBLoC(
    private val sdkLifecycle: SDKLifecycleNotifier,
    private val configuration: LLHConfiguration,
) {
    private val TAG = "ParkWayConfigBLoC"

    /**
     * Fetching again after Configured refreshes the config and leaves the state as it is.
     */
    suspend fun initParkWayConfig(): Result<ConfigPair<ParkWayInfo, ReportJsonInfo>> = sdkLifecycle.runTransaction {
        val config = coroutineScope { getConfig(configuration) }
        LLog.d(TAG, "parkway config from ${config.tag}, ts=${config.timestamp}")
        val manager = SDKConfigManager()
        manager.initConfigInfo(SDKConfig.configParams, config.parkwayConfig)
        manager.initParkWaySwitch(SDKConfig.writableConfigBundle, config.parkwayConfig)
        manager.initReportJsonInfo(SDKConfig.configParams, config.reportConfig)
        // The config reaches the interceptors of Configured (the ad kit reads its getParkwayConfig()).
        if (sdkLifecycle.lifecycleState < SDKLifecycle.State.Configured) {
            setCurrentStateAsync(SDKLifecycle.State.Configured, config)
        }
        config
    }
}

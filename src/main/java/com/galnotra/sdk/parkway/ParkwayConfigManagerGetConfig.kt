/*
 * Chooses between the locally cached config and a network fetch for one environment. The shared
 * validator decides whether the cache is still valid, and that choice picks which configured
 * timeout applies. A valid cache with a timeout of 5 or less is returned without any request.
 * Otherwise the remote fetch runs. On GetParkwayConfigException the code falls back to the cache
 * if it is valid, or else starts diagnosis and rethrows.
 */
package com.galnotra.sdk.parkway

import com.galnotra.sdk.base.model.LLHConfiguration
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.bean.ParkWayInfo
import com.galnotra.sdk.core.bean.ReportJsonInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

suspend internal fun CoroutineScope.getConfig(configuration:LLHConfiguration):ConfigPair<ParkWayInfo, ReportJsonInfo> {
    val ipaManager = ParkwayIPAManager()
    val localConfig = ParkwayConfigManager.localConfigManager.getLocalConfig(configuration.envId)
    localConfig?.let {
        LLog.i("ParkwayConfigManager", "[localConfig] ts=${it.timestamp}, tag=${it.tag}")
    }
    val isValidateLocalCache = !ParkwayConfigManager.configValidator.shouldUpdate(localConfig)
    val timeout = if (isValidateLocalCache) {
        configuration.timeoutWithCache
    } else {
        configuration.timeoutWithoutCache
    }
    LLog.d("ParkwayConfigManager", "requestRemoteThenCache localCache is valid : $isValidateLocalCache" +
            ", timeout $timeout")
    // For example, a valid cache with timeoutWithCache 3 is returned directly. A value of 8 still
    // tries the network and keeps the cache as the fallback.
    if (isValidateLocalCache && timeout <= 5) {
        // 本地
        return localConfig!!
    } else {
        // 网络
        try {
            return ParkwayConfigManager.requestRemoteThenCache(configuration.envId,"getConfig", timeout)
        } catch (e: GetParkwayConfigException) {
            LLog.d("ParkwayConfigManager", "requestRemoteThenCache exception(${e.errCode}): ${e.message}")
            if (!isValidateLocalCache) {
                // Diagnosis is skipped when the calling coroutine is no longer active.
                if (this.isActive) {
                    ipaManager.diagnosis(configuration.envId)
                }
                LLog.d("ParkwayConfigManager", "requestRemoteThenCache fail, local config is empty, throw it")
                throw e
            } else {
                LLog.d("ParkwayConfigManager", "requestRemoteThenCache timeout, use local config")
                // Drops this env's entry from remoteRequestTimeByEnvId before falling back to the
                // cache.
                ParkwayConfigManager.remoteRequestTimeByEnvId.remove(configuration.envId)
                return localConfig!!
            }
        }
    }
}

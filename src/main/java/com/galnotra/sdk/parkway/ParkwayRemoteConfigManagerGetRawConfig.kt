/*
 * Fetches the raw parkway and report configs by trying endpoints in order. Both configs are
 * requested from each endpoint concurrently, and the first endpoint where both succeed is
 * returned, tagged "network" with the current time. supervisorScope keeps one failed async from
 * cancelling its sibling, so runCatching catches each failure.
 */
package com.galnotra.sdk.parkway

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.supervisorScope

suspend internal fun ParkwayRemoteConfigManager.getRawConfig(isForeign:Boolean, isFarlight:Boolean, envId: String): ConfigPair<String, String> = supervisorScope {
    val endpoints = ParkwayEndpoint.getEndpointList(isForeign, isFarlight)
    // 保留最后一个端点的结果，全部失败时抛出其异常
    var parkwayConfigRet: Result<String?>? = null
    var reportConfigRet: Result<String?>? = null
    for (endpoint in endpoints) {
        val parkwayDeferred: Deferred<String?> =
            async { fetchParkwayConfig(endpoint, envId) }
        val reportDeferred: Deferred<String?> =
            async { fetchReportConfig(endpoint, envId) }
        parkwayConfigRet = runCatching { parkwayDeferred.await() }
        reportConfigRet = runCatching { reportDeferred.await() }
        val parkwayConfig = parkwayConfigRet.getOrNull()
        val reportConfig = reportConfigRet.getOrNull()
        if (parkwayConfig != null && reportConfig != null) {
            return@supervisorScope ConfigPair(
                parkwayConfig,
                reportConfig,
                System.currentTimeMillis(),
                "network"
            )
        }
    }
    // When every endpoint fails, the last endpoint's parkway failure is thrown first, then its
    // report failure. If both results were null rather than failures, or there were no endpoints,
    // the "-2" exception is thrown instead.
    parkwayConfigRet?.getOrThrow()
    reportConfigRet?.getOrThrow()
    throw GetParkwayConfigException("-2", "no result")
}

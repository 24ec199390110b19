/*
 * Returns the ordered parkway address list for one region, read from the park config.
 */
package com.galnotra.sdk.parkway

import com.galnotra.sdk.base.config.SDKConfig

/**
 * parkway 配置服务的地址，按顺序尝试。地址来自 ParkConfig.json：
 * parkway_endpoints_abroad / parkway_endpoints_domestic / parkway_endpoints_farlight
 */
object ParkwayEndpoint {

    fun getEndpointList(isForeign: Boolean, isFarlight: Boolean): List<String> {
        // Farlight outranks foreign: both flags true gives "farlight", and neither gives
        // "domestic".
        val region = when {
            isFarlight -> "farlight"
            isForeign -> "abroad"
            else -> "domestic"
        }
        // A missing key yields an empty list rather than null.
        return SDKConfig.getParkConfigStringList("parkway_endpoints_$region").orEmpty()
    }
}

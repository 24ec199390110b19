/*
 * Picks the hosts for SLS token requests. A non-empty sdkHostList from the SDK config wins;
 * otherwise a built-in list is chosen by region, publisher and whether the environment is STAGING.
 * SlsTokenApi uses the first entry to build the request URL and the list size to derive its
 * request interval.
 */
package com.galnotra.sdk.base.sls

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.LLHSDKEnvironment
import com.galnotra.sdk.common.constant.PublisherType
import com.galnotra.sdk.common.util.LLog

internal object SlsTokenEndpoint {
    val PARK_HOST_LIST_GLOBAL = listOf(
        "https://app.studio.example",
        "https://app-global.studio.example",
        "https://app-global-1.studio.example",
        "https://app-global-2.studio.example",
        "https://203.0.113.10"
    )

    /**
     * Each debug list holds a single host, so in STAGING the request interval is computed for one
     * endpoint.
     */
    val PARK_HOST_LIST_GLOBAL_DEBUG = listOf(
        "https://apptest.studio.example",
    )

    val PARK_HOST_LIST_DOMESTIC = listOf(
        "https://app-cn.studio.example",
        "https://app-cn-1.studio.example",
        "https://203.0.113.11"
    )

    val PARK_HOST_LIST_DOMESTIC_DEBUG = listOf(
        "https://apptest-cn.studio.example",
    )

    val PARK_HOST_LIST_FAR_LIGHT_GLOBAL = listOf(
        "https://app.publisher.example",
        "https://app-gcp.publisher.example",
        "https://app-bak.publisher.example",
        "https://203.0.113.12"
    )

    val PARK_HOST_LIST_FAR_LIGHT_GLOBAL_DEBUG = listOf(
        "https://apptest.publisher.example",
    )

    /**
     * The list is recomputed on every read, so config changes made at runtime take effect on the
     * next request.
     */
    val endpointList: List<String>
        get() {
            val sdkHostList = SDKConfig.configParams.sdkHostList
            if (sdkHostList != null && sdkHostList.size > 0) return SDKConfig.configParams.sdkHostList

            val isForeign = SDKConfig.isForeign()

            val isDebug = SDKConfig.getLlhSDKEnvironment() == LLHSDKEnvironment.STAGING
            val isFarLight = SDKConfig.publisher == PublisherType.TYPE_FARLIGHT

            LLog.d(
                "ParkEndpoint",
                "isForeign = $isForeign, isFarLight = $isFarLight, isDebug = $isDebug"
            )

            // The publisher check applies only to foreign builds; domestic builds use the domestic
            // lists for any publisher. Example: foreign, another publisher and production give the
            // five-entry global list.
            return if (isForeign) {
                if (isFarLight) {
                    if (isDebug) PARK_HOST_LIST_FAR_LIGHT_GLOBAL_DEBUG
                    else PARK_HOST_LIST_FAR_LIGHT_GLOBAL
                } else {
                    if (isDebug) PARK_HOST_LIST_GLOBAL_DEBUG
                    else PARK_HOST_LIST_GLOBAL
                }
            } else {
                if (isDebug) PARK_HOST_LIST_DOMESTIC_DEBUG
                else PARK_HOST_LIST_DOMESTIC
            }
        }
}

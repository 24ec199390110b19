package com.galnotra.sdk.parkway

import com.galnotra.sdk.base.config.SDKConfig

/** Points the SDK's parkway endpoint (ParkConfig.json's) at [endpoint]; call it after SDKConfig.init. */
fun useParkwayEndpoint(endpoint: String) {
    SDKConfig.parkConfigJson = SDKConfig.parkConfigJson!!.replace("http://127.0.0.1:18080", endpoint)
}

/*
 * Holds one shared, thread-safe map from method name to JSBridgeFunc, reached through the static
 * instance; putting an existing name replaces its function.
 */
package com.galnotra.sdk.webkit.loader

import com.galnotra.sdk.webkit.bridge.JSBridgeFunc
import java.util.concurrent.ConcurrentHashMap

class BridgeManager {
    private val jsbProviders = ConcurrentHashMap<String, JSBridgeFunc>()

    fun put(methodName: String, method: JSBridgeFunc) {
        jsbProviders[methodName] = method
    }

    fun getAll(): Map<String, JSBridgeFunc> = jsbProviders

    companion object {
        @JvmStatic
        val instance = BridgeManager()
    }
}

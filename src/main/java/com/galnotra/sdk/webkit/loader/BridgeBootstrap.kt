package com.galnotra.sdk.webkit.loader

import android.app.Application
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.webkit.bridge.JSBridgeFunc

/**
 * At SDK init, hands every JS bridge function that a module registered with [ServiceManager]
 * (a named [JSBridgeFunc] provider; the name is the function's JS name) to [BridgeManager], from
 * which each web page injects them.
 */
object BridgeBootstrap {
    private const val TAG = "BridgeBootstrap"

    fun bootstrap(application: Application) {
        for (provider in ServiceManager.getInstance().getAll(JSBridgeFunc::class.java)) {
            val name = provider.name
            val func = provider.instance
            if (name.isNullOrEmpty() || func == null) {
                LLog.w(TAG, "skip unnamed or empty bridge provider")
                continue
            }
            BridgeManager.instance.put(name, func)
        }
        LLog.d(TAG, "bootstrap ${application.packageName}: ${BridgeManager.instance.getAll().keys}")
    }
}

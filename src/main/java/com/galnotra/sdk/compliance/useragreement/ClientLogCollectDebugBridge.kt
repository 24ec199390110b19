/*
 * Test hooks for client log collection: forced signing failure can only be switched on while
 * SDKConfig.isDebug is set, reset switches it off, and getLastStatus reads the store's last
 * status.
 */
package com.galnotra.sdk.compliance.useragreement

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.offline.log.ClientLogCollectStore
import com.galnotra.sdk.compliance.useragreement.internal.logcollect.ClientLogSignHelper

import kotlin.jvm.JvmStatic

object ClientLogCollectDebugBridge {
    @JvmStatic
    fun setForceSignFailForTest(enabled: Boolean) {
        ClientLogSignHelper.forceFailForTest = SDKConfig.isDebug && enabled
    }

    @JvmStatic
    fun getLastStatus(): String = ClientLogCollectStore.getLastStatusForDebug()

    @JvmStatic
    fun reset() {
        ClientLogSignHelper.forceFailForTest = false
    }
}

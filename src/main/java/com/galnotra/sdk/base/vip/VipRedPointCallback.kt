package com.galnotra.sdk.base.vip

/**
 * Told the number of VIP gift bags not yet received, each time the red point is checked.
 */
interface VipRedPointCallback {
    fun onSuccess(count: Int)
}

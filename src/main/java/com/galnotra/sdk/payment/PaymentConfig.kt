package com.galnotra.sdk.payment

/**
 * Payment settings the game sets at run time (LilithSDK.setPayNotifyUrl); every pay strategy
 * sends [notifyUrl] as notify_url when it is not empty.
 */
object PaymentConfig {
    @Volatile
    var notifyUrl: String? = null
}

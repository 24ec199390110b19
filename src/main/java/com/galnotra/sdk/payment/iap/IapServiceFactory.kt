package com.galnotra.sdk.payment.iap

/**
 * Entry point to the store purchase service.
 */
object IapServiceFactory {

    @JvmStatic
    fun getInstance(): IapService = IapServiceImpl
}

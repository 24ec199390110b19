package com.galnotra.sdk.payment.iap

/**
 * The store's own error for a failed product query: its raw code and its debug message.
 */
class IapStoreQueryError(rawCode: String, debugMessage: String) {
    val errorCode: String = rawCode
    val errorMessage: String = debugMessage

    override fun toString(): String = "IapStoreQueryError(errorCode=$errorCode, errorMessage=$errorMessage)"
}

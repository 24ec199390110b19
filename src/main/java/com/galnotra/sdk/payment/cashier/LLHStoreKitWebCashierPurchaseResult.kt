/*
 * Holds two nullable string values as a value-compared data class.
 */
package com.galnotra.sdk.payment.cashier

data class LLHStoreKitWebCashierPurchaseResult(
	val webPurchaseState: String? = "",
	val webCashierExt: String? = ""
)

/*
 * Pairs a nullable payment-preference decision with a nullable URL.
 */
package com.galnotra.sdk.payment.cashier

data class LLHStoreKitCashierDecisionResult(
  val decision:LLHStoreKitPaymentPreference?,
  val url:String?
)

package com.galnotra.sdk.payment.cashier

/**
 *  Tips:商店是否已开启收银台、上次支付平台
 *   @Param cashierEnabled：商店是否已开启收银台
 *   @Param lastPaymentPlatform：上次支付平台
 */
data class LLHStoreKitCashierConfig(
  val cashierEnabled:Boolean?,
  val lastPaymentPlatform:LLHStoreKitPaymentPreference?
)

package com.galnotra.sdk.payment.cashier

/**
 * 收银台可选参数，包括附加属性
 * @property forceIAP Boolean? 是否强制走应用内支付
 * @property bonusName String? 礼包名称
 * @property bonusQuantity Int? 奖励数量
 * @property preference LLHStoreKitPaymentPreference? 当前偏好
 * @property paymentTraceId String? 当前支付事件Id
 */
data class CashierOptionParams(
  var forceIAP: Boolean?,
  var bonusName: String?,
  var bonusQuantity:Int?,
  var preference: LLHStoreKitPaymentPreference?,
  var paymentTraceId:String?,
) {
  /**
   * Defaults to an empty string, not null. Being declared in the body, it is left out of equals,
   * hashCode, toString and copy.
   */
  var decisionExt: String? = ""
}

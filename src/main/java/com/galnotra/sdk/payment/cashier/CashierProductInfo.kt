package com.galnotra.sdk.payment.cashier

/**
 * 收银台返回的商品信息
 * @property product_id String? 商品ID
 * @property amount String? 实付金额
 * @property original_amount String? 原始金额
 * @property discount_amount String? 优惠金额
 * @property discount_type LLHStoreKitDiscountType? 优惠类型（折扣、减免、无）
 * @property discount_rate Int? 折扣比率
 * @property formatted_price String? 格式化的金额
 * @property currency String? 币种
 */
data class CashierProductInfo(
  val product_id: String?,
  val amount: String?, //实付金额
  val original_amount: String?, //原价金额
  val discount_amount: String?, //折扣金额
  val discount_type: LLHStoreKitDiscountType?, //优惠类型
  val discount_rate: Int?,//折扣比例
  val formatted_price: String?, //格式化的金额
  val currency: String?,//币种
)

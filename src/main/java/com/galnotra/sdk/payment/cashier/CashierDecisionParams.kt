package com.galnotra.sdk.payment.cashier

/**
 *  收银台决策参数: 影响收银台向服务端请求进入第三方收银台的必要参数
 *  @property productId String? 当前购买的SKU ID
 *  @property productName String? 当前购买的SKU 名字
 *  @property isSub Boolean 当前要购买的是否是订阅商品
 *  @property price Long? 商品价格
 *  @property currency String? 当前SKU 币种
 *  @property region String? 当前SKU 所在地区信息
 *  @property ext String? 扩展字段
 *  @property notifyArea String? 通知区域
 *  @property cashierOptionParams CashierOptionParams? 可选参数
 */
data class CashierDecisionParams(
  val productId: String?,
  val productName: String?,
  val isSub: Boolean,
  val price: Long?,
  val currency: String?,
  val region: String?,
  val ext: String?,
  val notifyArea: String?,
  val cashierOptionParams: CashierOptionParams?
)

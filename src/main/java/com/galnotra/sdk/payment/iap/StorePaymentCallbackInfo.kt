package com.galnotra.sdk.payment.iap

/**
 * 统一的支付回调信息对象
 *
 * 封装了支付结果信息，除resultType和eventTsMs外，其余字段均可为null
 */
data class StorePaymentCallbackInfo @JvmOverloads constructor(
    /**
     * 回调结果类型（必填）
     */
    val resultType: String,
    
    /**
     * 事件时间戳（毫秒）
     */
    val eventTsMs: Long,

    /**
     * 支付结果状态（可选）
     */
    val resultState: String? = null,
    
    /**
     * 错误码（可选）
     */
    val errorCode: String? = null,
    
    /**
     * 错误子码（可选）
     */
    val errorSubCode: String? = null,
    
    /**
     * 错误消息（可选）
     */
    val errorMessage: String? = null,
    
    /**
     * 购买数量
     */
    val quantity: Int? = null,
    
    /**
     * 原始商品价格
     */
    val originalProductPrice: String? = null,
    /**
     * 货币类型
     */
    val currency: String? = null,

    /**
     * 订单ID
     */
    val orderId: String? = null,
    
    /**
     * 商品ID
     */
    val productId: String? = null,
    
    /**
     * 支付链路追踪ID
     */
    val paymentTraceId: String? = null,

    /**
     * 是否订阅商品
     */
    val isSub: Boolean? = null,

    /**
     * 补偿名
     */
    val bonusName: String? = null,

    /**
     * 补偿数量
     */
    val bonusQuantity: String? = null
)

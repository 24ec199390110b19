package com.galnotra.sdk.payment.iap

/**
 * 支付回调结果
 */
object PaymentCallbackResults {
    /**
     * 支付成功
     */
    const val PAYMENT_SUCCESS = "payment_success"

    /**
     * 支付取消
     */
    const val PAYMENT_CANCEL = "payment_cancel"

    /**
     * 支付失败
     */
    const val PAYMENT_FAIL = "payment_fail"

    /**
     * 支付处理中
     */
    const val PAYMENT_PROCESSING = "payment_processing"
}

/*
 * Carries a sign status and charge limit, built by the agreement query observer.
 */
package com.galnotra.sdk.payment.tpp

class TppPaymentAgreementResult(
    val status: TppPaymentAgreementSignStatus,
    /**
     * 协议扣款上限
     */
    val amount: Long,
)

/*
 * Agreement-pay sign states, each with a fixed integer value.
 */
package com.galnotra.sdk.payment.tpp

enum class TppPaymentAgreementSignStatus(val value: Int) {
    CANCELLED(0),
    SIGNED(1),
    UNSIGNED(2),
    ERROR(3);
}

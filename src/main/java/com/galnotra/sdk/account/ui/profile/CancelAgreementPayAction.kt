/*
 * Exposes cancelling the agreement-pay signing as a suspend callable object.
 */
package com.galnotra.sdk.account.ui.profile

import com.galnotra.sdk.payment.tpp.cancelAgreementPaySign

/** Cancels the agreement-pay signing. */
internal class CancelAgreementPayAction(private val fragment: ProfileFragmentNew) {
    /**
     * fragment.agreementPay is read when invoked, not at construction.
     */
    suspend operator fun invoke() = fragment.agreementPay.cancelAgreementPaySign()
}

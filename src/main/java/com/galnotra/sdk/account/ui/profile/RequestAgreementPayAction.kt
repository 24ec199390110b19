/*
 * Exposes starting the agreement-pay signing flow as a suspend callable object.
 */
package com.galnotra.sdk.account.ui.profile

import com.galnotra.sdk.payment.tpp.requestAgreementPaySign

/** Launches the agreement-pay signing flow. */
internal class RequestAgreementPayAction(private val fragment: ProfileFragmentNew) {
    /**
     * Both agreementPay and activity are read from the fragment at call time.
     */
    suspend operator fun invoke() = fragment.agreementPay.requestAgreementPaySign(fragment.activity)
}

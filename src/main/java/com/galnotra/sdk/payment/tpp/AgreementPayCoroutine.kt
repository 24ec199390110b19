package com.galnotra.sdk.payment.tpp

import android.app.Activity
import com.galnotra.sdk.core.async.suspendCall

/**
 * Suspending forms of [AgreementPay]: each passes suspendCall's callback to the callback call of
 * the same name and throws GeneralException on failure.
 */
suspend fun AgreementPay.queryAgreementPaySignStatus(): TppPaymentAgreementResult {
    return suspendCall {
        queryAgreementPaySignStatusAsync(it)
    }
}

suspend fun AgreementPay.requestAgreementPaySign(activity: Activity?) {
    return suspendCall {
        requestAgreementPaySignAsync(activity, it)
    }
}

suspend fun AgreementPay.cancelAgreementPaySign() {
    return suspendCall {
        cancelAgreementPaySignAsync(it)
    }
}

/*
 * Declares the agreement pay contract calls. Each async call returns a Task and reports through an
 * optional callback.
 */
package com.galnotra.sdk.payment.tpp

import android.app.Activity
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

/**
 * Agreement (auto-renew) pay: sign, query and cancel the contract.
 */
interface AgreementPay {

    fun isAgreementPaySupported(payType: PayType): Boolean

    /**
     * Reports the current sign status as a TppPaymentAgreementResult.
     */
    fun queryAgreementPaySignStatusAsync(callback: ResultCallback<TppPaymentAgreementResult, Unit>?): Task

    fun requestAgreementPaySignAsync(activity: Activity?, callback: ResultCallback<Unit, Unit>?): Task

    fun cancelAgreementPaySignAsync(callback: ResultCallback<Unit, Unit>?): Task
}

/*
 * Routes a pay strategy's contract-sign result to the callback registered under the request's
 * call_id.
 */
package com.galnotra.sdk.payment.tpp

import com.galnotra.sdk.base.strategy.pay.BasePayStrategy
import com.galnotra.sdk.common.util.LLog

/**
 * Completes the sign request whose call_id is in [requestAttrs] with the strategy's sign result.
 */
internal class PayContractSignListener(
    private val requestAttrs: Map<String, String>?
) : BasePayStrategy.SignContractListener {

    override fun onSignContractSuccess() {
        // A missing or non-numeric call_id passes null to the registry.
        AgreementPayImpl.payContractSignCallbackRegistry.callSuccess(requestAttrs?.get("call_id")?.toLongOrNull(), Unit)
    }

    override fun onSignContractFailed(errCode: Int) {
        LLog.reportTraceDebugLog("PayContractSignListener", "onSignContractFailed errCode = $errCode")
        // The error message is empty; only the strategy's code is passed on.
        AgreementPayImpl.payContractSignCallbackRegistry.callError(requestAttrs?.get("call_id")?.toLongOrNull(), errCode, "", Unit)
    }
}

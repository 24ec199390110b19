package com.galnotra.sdk.compliance.ui

import com.galnotra.sdk.base.report.FunnelTrace
import com.galnotra.sdk.base.report.setFailed
import com.galnotra.sdk.base.report.setSuccess

/**
 * The user agreement page's funnel: shown (with the reason it was opened), agreed, disagreed.
 */
object AgreementFunnel {

    @JvmStatic
    fun showAgreementPage(reason: String) {
        newAction("show_agreement_page").putAttribute("reason", reason).report()
    }

    @JvmStatic
    fun agree() {
        newAction("agreement_result").setSuccess().report()
    }

    @JvmStatic
    fun disagree() {
        newAction("agreement_result").setFailed().report()
    }

    private fun newAction(action: String) = FunnelTrace.newCrossMarketAction("agreement_funnel", action)
}

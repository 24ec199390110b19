/*
 * Runs the agreement step of the SDK lifecycle. While the lifecycle is still before
 * AgreementConfirmed, a lifecycle transaction reads the stored agreement status. If the user has
 * not accepted, it shows the protocol UI, and it advances the state only if the user accepts. Once
 * the lifecycle is confirmed, the method only reports the current status.
 */
package com.galnotra.sdk.bloc

import android.app.Activity
import android.content.Context
import com.galnotra.sdk.compliance.useragreement.ProtocolUI
import com.galnotra.sdk.compliance.useragreement.UserAgreementServiceFactory
import com.galnotra.sdk.compliance.useragreement.UserAgreementStatus
import com.galnotra.sdk.compliance.useragreement.checkAgreementStatus
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.lifecycle.SDKLifecycleNotifier

/**
 * Agreement flow that shows the protocol UI when the user has not accepted yet.
 */
internal class UIAgreementBLoC(
    private val context: Context,
    private val sdkLifecycle: SDKLifecycleNotifier
) : AgreementBLoC() {
    private val TAG = "UIAgreementBLoC"

    override suspend fun invokeAgreement(activity: Activity?,
        onStatusChecked: () -> Unit
    ): Result<UserAgreementStatus> {
        // States are compared by order, so any state at or past AgreementConfirmed skips the
        // transaction and the UI.
        return if (sdkLifecycle.lifecycleState < SDKLifecycle.State.AgreementConfirmed) {
            sdkLifecycle.runTransaction {
                // The transaction must start from Configured, with this message on mismatch,
                // before the step is marked as in progress.
                checkState(SDKLifecycle.State.Configured, msg = "SDK not configured.")
                setCurrentStateAsync(SDKLifecycle.State.AgreementConfirming)

                val agreementService = UserAgreementServiceFactory.getInstance()
                val status = agreementService.checkAgreementStatus(context)
                if (!status.isAccepted) {
                    // The callback fires once the status is known, before the protocol UI appears.
                    onStatusChecked.invoke()
                    val protocolStatus = ProtocolUI.showProtocolIfNeeded(context, status)
                    // On refusal no further state is set, and the refused status is still the
                    // transaction's value.
                    if (protocolStatus.isAccepted) {
                        setCurrentStateAsync(SDKLifecycle.State.AgreementConfirmed, activity)
                    }
                    protocolStatus
                } else {
                    // When already accepted, the state advances before the callback runs, the
                    // reverse of the UI branch.
                    setCurrentStateAsync(SDKLifecycle.State.AgreementConfirmed, activity)
                    onStatusChecked.invoke()
                    status
                }
            }
        } else {
            // No lifecycle change is needed here, so only the status is read and returned as a
            // success.
            onStatusChecked.invoke()
            val agreementService = UserAgreementServiceFactory.getInstance()
            Result.success(agreementService.checkAgreementStatus(context))
        }
    }
}

/*
 * Queries the user agreement status and, when it is accepted, moves the SDK lifecycle to
 * AgreementConfirmed inside a lifecycle transaction. The status is always queried first.
 */
package com.galnotra.sdk.bloc

import android.app.Activity
import android.content.Context
import com.galnotra.sdk.compliance.useragreement.UserAgreementServiceFactory
import com.galnotra.sdk.compliance.useragreement.UserAgreementStatus
import com.galnotra.sdk.compliance.useragreement.checkAgreementStatus
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.lifecycle.SDKLifecycleNotifier

class AgreementStatusRollBLoC(
    private val context: Context,
    private val sdkLifecycle: SDKLifecycleNotifier,
) : AgreementBLoC() {

    private val TAG = "UIAgreementBLoC"

    override suspend fun invokeAgreement(activity: Activity?, onStatusChecked: () -> Unit): Result<UserAgreementStatus> {
        val service = UserAgreementServiceFactory.getInstance()
        val status = service.checkAgreementStatus(context)
        // If the lifecycle is already at or past AgreementConfirmed, the status is returned as
        // success whether or not it is accepted.
        if (sdkLifecycle.lifecycleState >= SDKLifecycle.State.AgreementConfirmed)
            return Result.success(status)

        // An unaccepted status fails with IllegalStateException and leaves the lifecycle state
        // unchanged.
        if (!status.isAccepted)
            return Result.failure(IllegalStateException("Agreement not accepted!"))

        // Advance the lifecycle past agreement confirmation for the accepted status
        return sdkLifecycle.runTransaction {
            moveTo(SDKLifecycle.State.AgreementConfirmed, activity)
            status
        }
    }
}

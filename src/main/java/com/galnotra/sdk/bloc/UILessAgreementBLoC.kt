/*
 * Reports the user agreement status without showing any UI or touching the SDK lifecycle. The
 * callback runs first, then the status is read and wrapped in a successful Result.
 */
package com.galnotra.sdk.bloc

import android.app.Activity
import android.content.Context
import com.galnotra.sdk.compliance.useragreement.UserAgreementServiceFactory
import com.galnotra.sdk.compliance.useragreement.UserAgreementStatus
import com.galnotra.sdk.compliance.useragreement.checkAgreementStatus

/**
 * Agreement flow without UI: only reports the current agreement status.
 */
internal class UILessAgreementBLoC(
    private val context: Context
) : AgreementBLoC() {
    override suspend fun invokeAgreement(activity: Activity?,
        onStatusChecked: () -> Unit
    ): Result<UserAgreementStatus> {
        // The activity is not needed because nothing is displayed, and the callback fires before
        // the status lookup.
        onStatusChecked.invoke()
        val agreementService = UserAgreementServiceFactory.getInstance()
        return Result.success(agreementService.checkAgreementStatus(context))
    }
}

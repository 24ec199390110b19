/*
 * Defines a suspending step that resolves the user agreement status, returning success or failure.
 */
package com.galnotra.sdk.bloc

import android.app.Activity
import com.galnotra.sdk.compliance.useragreement.UserAgreementStatus

abstract class AgreementBLoC {
    abstract suspend fun invokeAgreement(activity: Activity?,
        onStatusChecked: () -> Unit = {}
    ): Result<UserAgreementStatus>

}

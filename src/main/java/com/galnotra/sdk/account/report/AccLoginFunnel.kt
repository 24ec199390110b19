package com.galnotra.sdk.account.report

import androidx.lifecycle.LifecycleOwner
import com.galnotra.sdk.account.ui.login.Login

/**
 * Reports every login request this Login makes while owner lives as an "acc_login" funnel step,
 * success or failure, with the login mode its params give.
 */
fun Login.reportAccLoginFunnel(owner: LifecycleOwner) {
    whenRequestSuccess(owner) { _, params -> LoginUiFunnel.accLogin(params, true) }
    whenRequestFail(owner) { _, params -> LoginUiFunnel.accLogin(params, false) }
}

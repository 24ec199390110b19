package com.galnotra.sdk.account.ui

import android.app.Activity
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.error.showError
import com.galnotra.sdk.common.util.LLog
import kotlinx.coroutines.CancellationException

/** Tells the user why a third-party authorization failed; a cancelled one says nothing. */
internal object ThirdPartyAuthErrorHelper {
    fun showAuthFail(activity: Activity, e: Throwable, loginType: LoginType) {
        LLog.d("ThirdPartyAuth", "authorize $loginType failed", e)
        if (e is CancellationException || activity.isFinishing) return
        activity.showError(e)
    }
}

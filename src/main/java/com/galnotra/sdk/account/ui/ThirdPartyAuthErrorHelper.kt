package com.galnotra.sdk.account.ui

import android.app.Activity
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.error.CommonErrorHelper
import com.galnotra.sdk.common.util.LLog

/**
 * Tells the user that a third-party authorization (before login or bind) failed.
 */
object ThirdPartyAuthErrorHelper {
    private const val TAG = "ThirdPartyAuthErrorHelper"

    /** A cancelled authorization shows nothing (its tips are empty). */
    fun showAuthFail(activity: Activity, e: Throwable, loginType: LoginType) {
        LLog.w(TAG, "authorize fail, loginType=$loginType", e)
        Toasts.show(activity, CommonErrorHelper.getErrorTips(activity, e))
    }
}

package com.galnotra.sdk.account.ui

import android.app.Activity
import android.os.SystemClock
import androidx.lifecycle.LifecycleOwner
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.abroad.bean.PassParams
import com.galnotra.sdk.account.abroad.bean.PassResult
import com.galnotra.sdk.account.forgetPwd
import com.galnotra.sdk.account.sendCode
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType

/** The time (elapsedRealtime) when resending the password page's code opens. */
class SendCodeCountDown(val endTime: Long)

/**
 * Sends the reset-password code to the email [account]; resending opens SEND_CODE_INTERVAL_SEC
 * later. A failure is thrown, with the send's SendCodeResult as the exception's extra.
 */
suspend fun AccountService.sendCodeStatus(activity: Activity, account: String?): SendCodeCountDown {
    sendCode(account.orEmpty(), SendCodeType.EMAIL, SendCodeScene.RESET_PWD)
    return SendCodeCountDown(SystemClock.elapsedRealtime() + SEND_CODE_INTERVAL_SEC * 1000L)
}

/**
 * Sets the new password of [account] with the code sent to it, through the reset-password call; a
 * failure is thrown.
 */
suspend fun AccountService.changePasswordRequest(
    account: String?,
    code: String,
    newPass: String,
    activity: Activity,
    owner: LifecycleOwner,
): PassResult = forgetPwd(activity, PassParams(account.orEmpty(), code, newPass))

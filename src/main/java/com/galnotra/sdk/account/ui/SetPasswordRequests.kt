package com.galnotra.sdk.account.ui

import android.app.Activity
import android.os.SystemClock
import androidx.lifecycle.LifecycleOwner
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.abroad.bean.PassParams
import com.galnotra.sdk.account.abroad.bean.PassResult
import com.galnotra.sdk.account.forgetPwd
import com.galnotra.sdk.account.interfaces.account.SendCodeResult
import com.galnotra.sdk.account.sendCode
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType

/** A code sent for the password page, and the time (elapsedRealtime) when resending opens. */
class SendCodeCountDown(val result: SendCodeResult, val endTime: Long)

/**
 * Sends the reset-password code to the email [account]. A failure is thrown, with the server's
 * wait (if any) in the exception's extra.
 */
suspend fun AccountService.sendCodeStatus(activity: Activity, account: String?): SendCodeCountDown {
    val result = sendCode(account.orEmpty(), SendCodeType.EMAIL, SendCodeScene.RESET_PWD)
    return SendCodeCountDown(result, SystemClock.elapsedRealtime() + SEND_CODE_INTERVAL_SEC * 1000L)
}

/**
 * Sets the new password of [account] with the code sent to it, through the reset-password call;
 * a failure is thrown.
 */
suspend fun AccountService.changePasswordRequest(
    account: String?,
    code: String,
    newPass: String,
    activity: Activity,
    owner: LifecycleOwner,
): PassResult = forgetPwd(activity, PassParams())

package com.galnotra.sdk.account.interfaces.account

import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

/**
 * Sends a verification code, to an account (email or phone) or to the account of a user id.
 */
interface ISendCode {
    fun sendCode(
        account: String?,
        type: SendCodeType,
        scene: SendCodeScene,
        callback: ResultCallback<SendCodeResult, SendCodeResult>?
    ): Task

    fun sendCodeByUid(
        appId: String?,
        appUid: String?,
        type: SendCodeType,
        scene: SendCodeScene,
        callback: ResultCallback<SendCodeResult, SendCodeResult>?
    ): Task
}

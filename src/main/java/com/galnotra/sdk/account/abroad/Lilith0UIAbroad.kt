package com.galnotra.sdk.account.abroad

import android.app.Activity
import com.galnotra.sdk.account.abroad.bean.ChangePassParams
import com.galnotra.sdk.account.abroad.bean.CheckAccountResult
import com.galnotra.sdk.account.abroad.bean.PassParams
import com.galnotra.sdk.account.abroad.bean.PassResult
import com.galnotra.sdk.account.base.handler.AccountApiHandler
import com.galnotra.sdk.account.login.LoginImpl
import com.galnotra.sdk.base.handler.HandlerFactory
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.EmptyTask
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.launchAsTask

/**
 * The foreign (email account) calls that need no UI: account check and passwords.
 */
object Lilith0UIAbroad {

    /** Whether the email has an account, and whether that account has a password. */
    @JvmStatic
    fun checkAccount(account: String?, callback: ResultCallback<CheckAccountResult, Unit>?): Task {
        if (account.isNullOrBlank()) {
            callback?.onComplete(CallResult.Error(ERR_ACCOUNT_EMPTY, "account is empty", Unit))
            return EmptyTask
        }
        return launchAsTask(LoginImpl.scope, "checkAccount", callback ?: ResultCallback { }) {
            val data = HandlerFactory.get(AccountApiHandler::class.java)
                .call(AccountApiHandler.CMD_CHECK_ACCOUNT, mapOf("account" to account.trim()))
            CheckAccountResult(data.optBoolean("has_uid"), data.optBoolean("has_pass"))
        }
    }

    // The change-password params of this build carry no fields, so there is nothing to send: the
    // call fails with the params error.
    @JvmStatic
    fun changePwd(activity: Activity?, params: ChangePassParams?, callback: ResultCallback<Unit, Unit>?): Task =
        noParams(callback)

    @JvmStatic
    fun setPwd(activity: Activity?, params: PassParams?, callback: ResultCallback<PassResult, Unit>?): Task =
        resetPassword(params, callback)

    @JvmStatic
    fun forgetPwd(activity: Activity?, params: PassParams?, callback: ResultCallback<PassResult, Unit>?): Task =
        resetPassword(params, callback)

    /** Sets the account's password with the code sent to it; the answer is the account's user. */
    private fun resetPassword(params: PassParams?, callback: ResultCallback<PassResult, Unit>?): Task {
        params ?: return noParams(callback)
        return launchAsTask(LoginImpl.scope, "resetPassword", callback ?: ResultCallback { }) {
            val data = HandlerFactory.get(AccountApiHandler::class.java).call(
                AccountApiHandler.CMD_RESET_PASSWORD,
                mapOf("account" to params.account.trim(), "code" to params.code, "pass" to params.password),
            )
            PassResult(data.optLong("app_uid"), data.optString("app_token"))
        }
    }

    private fun noParams(callback: ResultCallback<*, Unit>?): Task {
        callback?.onComplete(CallResult.Error(ERR_PARAMS, "password params carry no fields", Unit))
        return EmptyTask
    }

    private const val ERR_ACCOUNT_EMPTY = 11012
    private const val ERR_PARAMS = 10020000
}

package com.galnotra.sdk.account.domestic

import android.app.Activity
import com.galnotra.sdk.account.base.handler.AccountApiHandler
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.login.LoginImpl
import com.galnotra.sdk.base.handler.HandlerFactory
import com.galnotra.sdk.base.strategy.login.LoginPluginManager
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.EmptyTask
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.launchAsTask

/**
 * The domestic account calls that need no UI: Weibo set-up and account cancellation.
 */
object Lilith0UIDomestic {
    private const val TAG = "Lilith0UIDomestic"

    /**
     * Creates the Weibo login strategy for the activity (which sets up the Weibo SDK), when the
     * build has it and Weibo login is configured.
     */
    @JvmStatic
    fun initWeibo(activity: Activity?) {
        val strategy = LoginPluginManager.getInstance().getLoginStrategy(activity, LoginType.TYPE_WEIBO_LOGIN, null)
        LLog.d(TAG, "initWeibo: strategy = $strategy")
    }

    /**
     * Asks the server to cancel the current user's account; [account] is the bound phone or email
     * and [code] the verification code sent to it.
     */
    @JvmStatic
    fun cancelAccount(account: String?, code: String?, callback: ResultCallback<Unit, Unit>?): Task {
        val user = UserManager.getInstance().currentUser
        if (user == null || account.isNullOrEmpty() || code.isNullOrEmpty()) {
            callback?.onComplete(CallResult.Error(10021011, "cancelAccount: no user, account or code", Unit))
            return EmptyTask
        }
        return launchAsTask(LoginImpl.scope, "cancelAccount", callback ?: ResultCallback { }) {
            HandlerFactory.get(AccountApiHandler::class.java).call(
                AccountApiHandler.CMD_CANCEL_ACCOUNT,
                mapOf("app_uid" to user.appUid.toString(), "app_token" to user.appToken, "account" to account, "code" to code)
            )
            Unit
        }
    }
}

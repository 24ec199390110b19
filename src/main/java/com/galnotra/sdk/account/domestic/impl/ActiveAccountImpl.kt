/*
 * Reactivates an account by calling the active-account command on the login scope with the uid and
 * token that AccountHelper kept. On success it builds auto-login params, foreign or domestic
 * according to SDKConfig, that hold a User with the returned token and the kept login type. It
 * then clears the kept uid and token, so each pair is sent for activation once.
 */
package com.galnotra.sdk.account.domestic.impl

import com.galnotra.sdk.account.abroad.bean.AbroadAutoLoginParams
import com.galnotra.sdk.account.base.handler.AccountApiHandler
import com.galnotra.sdk.account.base.helper.AccountHelper
import com.galnotra.sdk.account.domestic.params.DomesticAutoLoginParams
import com.galnotra.sdk.account.interfaces.account.ActiveAccountResult
import com.galnotra.sdk.account.interfaces.account.IActiveAccount
import com.galnotra.sdk.account.login.LoginImpl
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.handler.HandlerFactory
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.EmptyTask
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.launchAsTask

/**
 * Activates again the account whose login was refused as being cancelled (11030): the uid and
 * token kept from that refusal go to the server, and the result holds the params that log it in.
 */
class ActiveAccountImpl : IActiveAccount {

    override fun activeAccount(callback: ResultCallback<ActiveAccountResult, Unit>?): Task {
        val appUid = AccountHelper.activeAccountAppUid
        val appToken = AccountHelper.activeAccountAppToken
        // A uid of zero or less, or a null or empty token, means nothing is kept, and the callback
        // gets 12021 at once.
        if (appUid <= 0L || appToken.isNullOrEmpty()) {
            callback?.onComplete(CallResult.Error(ERR_ACTIVE_FAIL, "no account to activate", Unit))
            return EmptyTask
        }
        // launchAsTask runs the block on the main-dispatched login scope; when there is no
        // callback an empty one is passed, so the request still runs.
        return launchAsTask(LoginImpl.scope, "activeAccount", callback ?: ResultCallback { }) {
            val data = HandlerFactory.get(AccountApiHandler::class.java).call(
                AccountApiHandler.CMD_ACTIVE_ACCOUNT,
                mapOf("app_uid" to appUid.toString(), "app_token" to appToken)
            )
            // An empty or missing app_token in the reply keeps the token that was sent; for
            // example, {} leaves the old token.
            val token = data.optString("app_token").ifEmpty { appToken }
            val params = if (SDKConfig.isForeign()) AbroadAutoLoginParams() else DomesticAutoLoginParams()
            params.user = User(appUid, token, AccountHelper.activeAccountLoginType)
            // This is reached only after the call returned, so a failed request leaves the uid and
            // token in place for another try.
            AccountHelper.clearActiveAccountAppUidAndToken()
            ActiveAccountResult(params)
        }
    }

    private companion object {
        const val ERR_ACTIVE_FAIL = 12021
    }
}

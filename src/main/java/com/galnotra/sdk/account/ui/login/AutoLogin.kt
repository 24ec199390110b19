/*
 * Runs a silent login for a stored user and reports the outcome through callbacks supplied by the
 * caller. autoLogin only launches doAutoLogin in a coroutine scope and returns its Job, so the
 * caller can cancel it. doAutoLogin builds the login params, calls loginOrRegister on the account
 * service (optionally behind a loading indicator) and routes the result. Success goes straight to
 * onLoginSuccess. Every thrown Throwable is passed, with the same params and all four callbacks,
 * to LoginErrorHelper, which chooses among the failure paths.
 */
package com.galnotra.sdk.account.ui.login

import android.app.Activity
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.loginOrRegister
import com.galnotra.sdk.account.abroad.bean.AbroadAutoLoginParams
import com.galnotra.sdk.account.domestic.params.DomesticAutoLoginParams
import com.galnotra.sdk.account.interfaces.bean.AutoLoginParams
import com.galnotra.sdk.account.ui.LoginErrorHelper
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.spi.ServiceProperty
import com.galnotra.sdk.base.ui.runLoading
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object AutoLogin {

    /**
     * Account service instance supplied by the ServiceProperty delegate; every login here goes
     * through it.
     */
    private val accountService by ServiceProperty(AccountService::class.java)

    /**
     * When no scope is passed, each call creates its own new MainScope, so the returned Job is the
     * only handle for cancelling that login.
     */
    fun autoLogin(
        activity: Activity,
        autoLoginUser: AutoLoginUser?,
        showLoading: Boolean,
        onLoginSuccess: Function1<User, Unit>,
        onLoginFail: Function1<Throwable, Unit>,
        onLoginCancel: Function1<Throwable, Unit>,
        onSwitchAccount: Function1<Throwable, Unit>,
        coroutineScope: CoroutineScope = MainScope()
    ): Job = coroutineScope.launch {
        doAutoLogin(
            activity,
            autoLoginUser,
            showLoading,
            onLoginSuccess,
            onLoginFail,
            onLoginCancel,
            onSwitchAccount
        )
    }

    suspend fun doAutoLogin(
        activity: Activity,
        autoLoginUser: AutoLoginUser?,
        showLoading: Boolean,
        onLoginSuccess: Function1<User, Unit>,
        onLoginFail: Function1<Throwable, Unit>,
        onLoginCancel: Function1<Throwable, Unit>,
        onSwitchAccount: Function1<Throwable, Unit>
    ) {
        val params = createParams(autoLoginUser)
        try {
            val user = if (showLoading) {
                activity.runLoading {
                    accountService.loginOrRegister(activity, params)
                }
            } else {
                accountService.loginOrRegister(activity, params)
            }
            // An exception thrown by onLoginSuccess itself also falls into the catch below and
            // reaches the error handler.
            onLoginSuccess(user)
        } catch (e: Throwable) {
            LoginErrorHelper.handleLoginError(
                activity,
                e,
                params,
                onLoginSuccess,
                onLoginFail,
                onLoginCancel,
                onSwitchAccount,
            )
        }
    }


    private fun createParams(autoLoginUser: AutoLoginUser?): AutoLoginParams {
        // Foreign builds get AbroadAutoLoginParams, all others DomesticAutoLoginParams.
        val params: AutoLoginParams =
            if (SDKConfig.isForeign) AbroadAutoLoginParams() else DomesticAutoLoginParams()
        // A null autoLoginUser leaves params.user null; otherwise a User is built from the stored
        // uid, token and login type.
        params.user = autoLoginUser?.let { User(it.appUid, it.appToken, it.loginType) }
        params.loginDegrade = false
        return params
    }
}

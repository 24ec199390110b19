/*
 * Runs account login for an activity. Each entry point builds account params, calls
 * AccountService.loginOrRegister and sends the result to the constructor callbacks and to the
 * registered request listeners. loginThirdParty first gets AuthorizationParams from the LoginType,
 * then picks abroad or domestic params by SDKConfig.isForeign and joins the same doLogin path that
 * login uses. On failure, LoginErrorHelper chooses among the outcome callbacks, and then every
 * request-fail listener is notified. Each launch cancels the job started by the previous one,
 * while loginWithAutoLoginUser suspends in the caller's coroutine instead.
 */
package com.galnotra.sdk.account.ui.login

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.loginOrRegister
import com.galnotra.sdk.account.abroad.bean.AbroadAutoLoginParams
import com.galnotra.sdk.account.abroad.bean.ThirdAbroadParams
import com.galnotra.sdk.account.domestic.params.DomesticAutoLoginParams
import com.galnotra.sdk.account.domestic.params.DomesticThirdPartyParams
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.account.interfaces.bean.AutoLoginParams
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.account.ui.LoginErrorHelper
import com.galnotra.sdk.account.ui.ThirdPartyAuthErrorHelper
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.spi.inject
import com.galnotra.sdk.base.ui.runLoading
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.GeneralException
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * A null onLoginBind means bind errors reach no callback, because it is called with ?.invoke. The
 * onAuthFail default does nothing. reLogin is handed to the error helper only from doLogin, not
 * from auto login.
 */
class Login(
    val activity: Activity,
    val lifecycleScope: CoroutineScope,
    val onLoginSuccess: (user: User, params: IAccountParams) -> Unit,
    val onLoginFail: (error: Throwable, params: IAccountParams, autoLoginUser: AutoLoginUser?) -> Unit,
    val onLoginCancel: (error: Throwable, params: IAccountParams) -> Unit,
    val onSwitchAccount: (error: Throwable, params: IAccountParams) -> Unit,
    val onLoginBind: ((error: GeneralException, params: IAccountParams) -> Unit)? = null,
    val onAuthFail: (error: Throwable, loginType: LoginType) -> Unit = { _, _ -> },
    val reLogin: (() -> Unit)? = null
) {

    companion object {
        private const val TAG = "Login"
    }

    private val accountService: AccountService by inject()

    // Holds only the coroutine from the most recent launch call, so it can be cancelled when the
    // next one starts.
    private var job: Job? = null
    // A copy-on-write set lets emit loops iterate over a snapshot, so a listener removed by
    // onDestroy during an emit cannot cause a ConcurrentModificationException. Adding the same
    // lambda instance twice stores it once.
    private val onRequestSuccessCallbacks = CopyOnWriteArraySet<(user: User, params: IAccountParams) -> Unit>()
    private val onRequestFailCallbacks = CopyOnWriteArraySet<(error: Throwable, params: IAccountParams) -> Unit>()

    fun whenRequestSuccess(owner: LifecycleOwner, block: (user: User, params: IAccountParams) -> Unit) {
        addCallbacksWithOwner(owner, onRequestSuccessCallbacks, block)
    }

    fun whenRequestFail(owner: LifecycleOwner, block: (error: Throwable, params: IAccountParams) -> Unit) {
        addCallbacksWithOwner(owner, onRequestFailCallbacks, block)
    }

    // Listeners added without an owner stay registered for the whole life of this Login and are
    // never removed.
    fun whenRequestSuccess(block: (user: User, params: IAccountParams) -> Unit) {
        onRequestSuccessCallbacks += block
    }

    fun whenRequestFail(block: (error: Throwable, params: IAccountParams) -> Unit) {
        onRequestFailCallbacks += block
    }

    private fun <C> addCallbacksWithOwner(owner: LifecycleOwner, callbacks: MutableSet<C>, callback: C) {
        // isAtLeast(INITIALIZED) is false only when the owner is DESTROYED. In that case the
        // callback is dropped, since no later onDestroy would ever remove it.
        if (!owner.lifecycle.currentState.isAtLeast(Lifecycle.State.INITIALIZED)) return
        // Drops the callback once the owner is destroyed.
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                callbacks -= callback
            }
        })
        callbacks += callback
    }

    private fun launch(block: suspend CoroutineScope.() -> Unit) {
        // If login is started twice in quick succession, the first coroutine is cancelled. doLogin
        // rethrows its CancellationException, so the first attempt reports no failure.
        job?.cancel()
        job = lifecycleScope.launch(block = block)
    }

    fun loginThirdParty(loginType: LoginType, action: Int = 0, params: Bundle? = null) {
        launch {
            doThirdPartyLogin(loginType, action, params)
        }
    }

    fun login(
        params: IAccountParams,
        showLoading: Boolean = true
    ) = launch {
        doLogin(params, showLoading)
    }

    // This call does not go through launch and leaves job untouched, so a later login or
    // loginThirdParty does not cancel it.
    suspend fun loginWithAutoLoginUser(
        autoLoginUser: AutoLoginUser,
        rememberAccount: Boolean = true,
        qrCodeLogin: Boolean = false,
        showLoading: Boolean = true
    ) {
        doAutoLogin(createAutoLoginParams(autoLoginUser, rememberAccount, qrCodeLogin), autoLoginUser, showLoading)
    }

    private fun createAutoLoginParams(
        user: AutoLoginUser,
        rememberAccount: Boolean,
        qrCodeLogin: Boolean
    ): AutoLoginParams {
        // Only the concrete class depends on region. Every field set in apply belongs to the
        // shared AutoLoginParams type.
        return if (SDKConfig.isForeign()) {
            AbroadAutoLoginParams()
        } else {
            DomesticAutoLoginParams()
        }.apply {
            // Rebuilds the User from the stored appUid, appToken and loginType, and always turns
            // loginDegrade off.
            this.user = User(user.appUid, user.appToken, user.loginType)
            this.loginDegrade = false
            this.rememberAccount = rememberAccount
            this.qrCodeLogin = qrCodeLogin
        }
    }

    private suspend fun doAutoLogin(params: AutoLoginParams, autoLoginUser: AutoLoginUser, showLoading: Boolean) {
        val activity = activity
        try {
            val user = if (showLoading) activity.runLoading {
                accountService.loginOrRegister(activity, params)
            } else {
                accountService.loginOrRegister(activity, params)
            }
            onLoginSuccess(user, params)
            emitRequestSuccess(user, params)
        } catch (t: Throwable) {
            LLog.w(TAG, "auto login fail, appUid=${autoLoginUser.appUid}", t)
            LoginErrorHelper.handleLoginError(
                activity = activity,
                e = t,
                params = params,
                onLoginSuccess = { user -> onLoginSuccess(user, params) },
                onLoginFail = { error ->
                    onLoginFail(error, params, autoLoginUser)
                },
                onLoginCancel = { error -> onLoginCancel(error, params) },
                onSwitchAccount = { error -> onSwitchAccount(error, params) },
                onLoginBind = { error -> onLoginBind?.invoke(error, params) }
            )
            emitRequestFail(t, params)
        }
    }

    private suspend fun doThirdPartyLogin(
        loginType: LoginType,
        action: Int = 0,
        params: Bundle? = null
    ) {
        val activity = activity
        // Authorization runs under the loading UI. Its result is cast to AuthorizationParams, so a
        // cast failure also lands in the catch below.
        val authParams = try {
            activity.runLoading {
                loginType.authParams(context = this@Login, activity = activity, loginAction = action, params = params)
            } as AuthorizationParams
        } catch (error: Exception) {
            // Cancellation propagates so a replaced job ends quietly. Any other error shows the
            // auth failure UI, calls onAuthFail and returns without trying login or notifying
            // request listeners.
            if (error is CancellationException) throw error
            ThirdPartyAuthErrorHelper.showAuthFail(activity, error, loginType)
            onAuthFail(error, loginType)
            return
        }

        val loginParams = if (SDKConfig.isForeign()) {
            ThirdAbroadParams(loginType, authParams)
        } else {
            DomesticThirdPartyParams(loginType, authParams)
        }
        // Third-party login always shows loading for the account request, whatever the caller
        // passed for auth.
        doLogin(loginParams, true)
    }

    private suspend fun doLogin(params: IAccountParams, showLoading: Boolean) {
        val activity = activity
        val user = try {
            if (showLoading) activity.runLoading {
                accountService.loginOrRegister(activity, params)
            } else {
                accountService.loginOrRegister(activity, params)
            }
        } catch (error: Throwable) {
            // Rethrowing before the log means a cancelled job fires no outcome callback and no
            // fail listener.
            if (error is CancellationException) throw error
            LLog.w(TAG, "login fail, loginType=${params.type} ", error)
            // The helper picks exactly one outcome callback. Even when it reports an existing
            // login through onLoginSuccess, request listeners below still get a fail event.
            LoginErrorHelper.handleLoginError(
                activity = activity,
                e = error,
                params = params,
                onLoginSuccess = { user -> onLoginSuccess(user, params) },
                onLoginFail = { error ->
                    onLoginFail(error, params, null)
                },
                onLoginCancel = { error -> onLoginCancel(error, params) },
                onSwitchAccount = { error -> onSwitchAccount(error, params) },
                onLoginBind = { error -> onLoginBind?.invoke(error, params) },
                onReLogin = reLogin
            )
            emitRequestFail(error, params)
            return
        }
        // On success, the constructor callback runs before the request listeners.
        onLoginSuccess(user, params)
        emitRequestSuccess(user, params)
    }

    private fun emitRequestSuccess(user: User, params: IAccountParams) {
        // Each listener runs in its own runCatching, so one that throws neither skips the rest nor
        // reaches the login coroutine.
        onRequestSuccessCallbacks.forEach { callback ->
            runCatching { callback(user, params) }.onFailure {
                logCallbackError("request success callback error", it)
            }
        }
    }

    private fun emitRequestFail(error: Throwable, params: IAccountParams) {
        onRequestFailCallbacks.forEach { callback ->
            runCatching { callback(error, params) }.onFailure {
                logCallbackError("request fail callback error", it)
            }
        }
    }

    private fun logCallbackError(message: String, error: Throwable) {
        // Logging is wrapped too, so a failure inside LLog cannot escape the emit loops.
        runCatching {
            LLog.w(TAG, message, error)
        }
    }
}

/*
 * Runs a one-shot silent login for a host Activity and reports it through a StateFlow that goes
 * from Idle to Loading and then to at most one final state: Success, ShowSwitchAccount or
 * Cancelled. start() begins lifecycle monitoring and then tries the saved auto-login user. It
 * falls back to PGS or quick login when there is no saved user, auto login is off, or the token is
 * invalid. Every login callback ends in cancelLogin, onLoginSuccess or showSwitchAccountUI. These
 * share the resultReceived flag, so only the first outcome is published, and each then cancels the
 * pending jobs.
 */
package com.galnotra.sdk.account.ui.login

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.galnotra.sdk.base.autologin.AutoLoginUtil
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.ErrorUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.GeneralException
import com.galnotra.sdk.lifecycle.SDKUIState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SilentLoginBLoC(private val hostActivity: Activity) {

    private var isStarted = false

    private val _state = MutableStateFlow<SilentLoginState>(SilentLoginState.Idle)

    private var job: Job? = null
    private var monitorJob: Job? = null
    private var resultReceived = false

    /**
     * When the Activity is a LifecycleOwner, its lifecycle scope cancels launched coroutines with
     * the Activity. Otherwise a Main-dispatched SupervisorJob scope is used, and
     * startActivityMonitor watches for DESTROYED instead.
     */
    private val lifecycleScope = (hostActivity as? LifecycleOwner)?.lifecycleScope
        ?: CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun start(autoHandleResult: Boolean = true): StateFlow<SilentLoginState> {
        // A second call does not restart the login and ignores the new autoHandleResult. It
        // returns a read-only view of the same flow in whatever state it has reached.
        if (isStarted) {
            LLog.w(TAG, "start: already started, returning existing state flow")
            return _state.asStateFlow()
        }

        isStarted = true
        LLog.d(TAG, "start: autoHandleResult=$autoHandleResult")

        // Loading is set before trySilentLogin because that call can publish ShowSwitchAccount
        // synchronously. Setting Loading afterwards would overwrite that result.
        _state.value = SilentLoginState.Loading
        startActivityMonitor()
        trySilentLogin()

        // 自动异步处理结果
        if (autoHandleResult) {
            // This runs after trySilentLogin has started. A StateFlow hands its current value to a
            // new collector, so a final state that is already set is still seen.
            setupAutoResultHandler()
        }

        return _state.asStateFlow()
    }

    // 手动取消登录
    fun cancel() {
        cancelLogin("manual")
    }

    private fun setupAutoResultHandler() {
        lifecycleScope.launch {
            // This collector only sets resultReceived, which the three outcome methods have
            // already set before publishing. Collecting a StateFlow never completes on its own, so
            // this runs until the scope is cancelled.
            _state.collect { state ->
                when (state) {
                    is SilentLoginState.Success,
                    is SilentLoginState.Cancelled,
                    is SilentLoginState.ShowSwitchAccount -> {
                        if (!resultReceived) {
                            resultReceived = true
                        }
                    }
                    else -> Unit
                }
            }
        }
    }

    private fun startActivityMonitor() {
        if (hostActivity is LifecycleOwner) {
            LLog.d(TAG, "hostActivity is LifecycleOwner, rely on internalScope auto-cancellation")
        } else {
            LLog.d(TAG, "hostActivity is NOT LifecycleOwner, using SDKUIState.observeActivityLifecycle")

            // Only hosts that are not a LifecycleOwner get this job. It is kept in monitorJob so
            // cleanup can stop it once a result exists.
            monitorJob = lifecycleScope.launch {
                SDKUIState.instance.observeActivityLifecycle(hostActivity)
                    .collect { lifecycleState ->
                        when (lifecycleState) {
                            Lifecycle.State.DESTROYED -> {
                                LLog.d(TAG, "Activity destroyed, cancelling silent login")
                                // If a result was already published, cancelLogin returns at once,
                                // so a destruction that follows Success leaves Success in place.
                                cancelLogin("activity_destroyed")
                            }
                            else -> Unit
                        }
                    }
            }
        }
    }

    private fun trySilentLogin() {
        LLog.d(TAG, "trySilentLogin")
        val lastUser = AutoLoginUtil.getLastAutoLoginUser()
        // Auto login needs both a saved user and the feature enabled. Otherwise the user, possibly
        // null, is still passed to the PGS or quick login fallback.
        if (lastUser != null && AutoLoginUtil.autoLoginEnabled()) {
            LLog.i(TAG, "try auto login with user: ${lastUser.appUid}")
            job = lifecycleScope.launch {
                silentLoginWithUser(lastUser)
            }
        } else {
            LLog.i(TAG, "skip auto login because user is null or auto login is disabled")
            tryPGSOrQuickLogin(lastUser)
        }
    }

    /**
     * Logs in with the saved user; an invalid token falls back to PGS or quick login, any other
     * failure to the account picker.
     */
    private suspend fun silentLoginWithUser(user: AutoLoginUser) {
        val login = Login(
            activity = hostActivity,
            lifecycleScope = lifecycleScope,
            onLoginSuccess = { loggedIn, _ -> onLoginSuccess(loggedIn, LoginType.TYPE_AUTO_LOGIN) },
            onLoginFail = { e, _, _ ->
                if (e is GeneralException && ErrorUtils.isTokenInvalidError(e.errCode)) {
                    LLog.e(TAG, "auto login failed: invalid token")
                    // resultReceived is still false at this point, so the fallback can still
                    // publish its own outcome.
                    tryPGSOrQuickLogin(user, isTokenInvalid = true)
                } else {
                    LLog.e(TAG, "auto login failed", e)
                    showSwitchAccountUI()
                }
            },
            onLoginCancel = { _, _ -> cancelLogin("auto_login_cancelled") },
            onSwitchAccount = { _, _ -> showSwitchAccountUI() },
        )
        login.loginWithAutoLoginUser(user)
    }

    private fun tryPGSOrQuickLogin(user: AutoLoginUser?, isTokenInvalid: Boolean = false) {
        LLog.d(TAG, "tryPGSOrQuickLogin: user=$user, isTokenInvalid=$isTokenInvalid")

        val pgsQuickLogin = Login(
            activity = hostActivity,
            lifecycleScope = lifecycleScope,
            onLoginSuccess = { user, params -> onLoginSuccess(user, params.type) },
            onLoginFail = { exception, args, _ ->
                LLog.e(TAG, "pgs or quick login failed: type = ${args.type}", exception)
                showSwitchAccountUI()
            },
            onLoginCancel = { _, _ -> cancelLogin("pgs_or_quick_cancelled") },
            onSwitchAccount = { _, _ -> showSwitchAccountUI() },
            onLoginBind = { _, _ -> LLog.d(TAG, "pgs or quick callback onLoginBind") },
            onAuthFail = { exception, type ->
                LLog.e(TAG, "pgs or quick authorization failed: type = $type", exception)
                showSwitchAccountUI()
            },
        )

        // A false return publishes ShowSwitchAccount immediately. On true, the outcome arrives
        // through pgsQuickLogin's callbacks.
        val directlyLogin = PgsOrQuickLogin.tryPgsOrQuickLogin(pgsQuickLogin, user, false)
        if (!directlyLogin) {
            showSwitchAccountUI()
        }
    }

    private fun cancelLogin(reason: String = "unknown") {
        // Same guard as onLoginSuccess and showSwitchAccountUI, so the first outcome wins. For
        // example, a later manual cancel after ShowSwitchAccount changes nothing.
        if (resultReceived) return

        LLog.d(TAG, "cancelLogin: reason=$reason")
        // The flag is set before the state write, so collectors reacting to the new value and
        // callbacks that re-enter these methods see it already set.
        markResult()
        _state.value = SilentLoginState.Cancelled
        cleanup()
    }

    private fun onLoginSuccess(user: User, type: LoginType) {
        if (resultReceived) return
        markResult()
        _state.value = SilentLoginState.Success(user, type)
        cleanup()
    }

    private fun showSwitchAccountUI() {
        if (resultReceived) return
        LLog.d(TAG, "showSwitchAccountUI")
        markResult()
        _state.value = SilentLoginState.ShowSwitchAccount
        cleanup()
    }

    /**
     * Cancels the login coroutine and the monitor, then nulls both fields. Once both are null,
     * further calls do nothing.
     */
    private fun cleanup() {
        job?.cancel()
        job = null
        monitorJob?.cancel()
        monitorJob = null
    }

    private fun markResult() {
        resultReceived = true
    }

    companion object {
        private const val TAG = "SilentLoginBLoC"
    }
}

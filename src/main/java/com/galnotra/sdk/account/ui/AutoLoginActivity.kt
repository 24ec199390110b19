/*
 * Runs a login chain as soon as the activity opens, with no input screen of its own. If a login
 * delegate channel exists, it logs in through that channel and deletes the stored auto-login user
 * for that channel's type. Otherwise it tries the last stored auto-login user, then a PGS-or-quick
 * login, and falls back to the switch-account screen. Each attempt builds a fresh Login whose
 * callbacks lead back into the handlers here. Success, failure and showSwitchAccount set
 * loginResult, so onDestroy sends its own cancel-style failure only when none of them ran.
 */
package com.galnotra.sdk.account.ui

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl
import com.galnotra.sdk.account.notification.AccountNotification
import com.galnotra.sdk.account.notification.AccountNotification.LoginScene
import com.galnotra.sdk.account.ui.login.Login
import com.galnotra.sdk.account.ui.login.PgsOrQuickLogin
import com.galnotra.sdk.base.BaseActivity
import com.galnotra.sdk.base.autologin.AutoLoginUtil
import com.galnotra.sdk.base.channel.ChannelServiceFactory
import com.galnotra.sdk.base.channel.toLoginType
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.ui.ModalActivity
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.error.getErrCode
import com.galnotra.sdk.common.util.ErrorUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.GeneralException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

class AutoLoginActivity : ModalActivity(), AndroidExtensions by AndroidExtensionsImpl() {
    companion object {
        const val TAG = "AutoLoginActivity"
    }

    private var loginResult = false

    private var enableAccountPicker = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startLogin()
    }

    private fun startLogin() {
        // A non-null delegate channel takes precedence, and it turns the account picker off so any
        // switch-account screen shown later from this activity hides the account list.
        ChannelServiceFactory.getInstance().getLoginDelegateChannel()?.let {
            enableAccountPicker = false
            // When this extra is true, tryChannelLogin passes 4 instead of 0 to loginThirdParty.
            val disableAutoLogin = intent?.getBooleanExtra("disableAutoLogin", false) ?: false
            tryChannelLogin(it.toLoginType(), disableAutoLogin)
            // This runs as soon as tryChannelLogin returns, without waiting for the login
            // callbacks.
            AutoLoginUtil.deleteAutoLoginUserByLoginType(it.toLoginType())
        } ?: let {
            trySilentLogin()
        }
    }

    private fun trySilentLogin() {
        // 跳过自动登录，直接显示切换账号页
        if (SDKConfig.isPublication()) {
            showSwitchAccount()
            return
        }

        val lastAutoLoginUser = AutoLoginUtil.getLastAutoLoginUser()
        // Auto login needs both a stored user and the enabled flag. Otherwise the user, possibly
        // null, still goes to tryPGSOrQuickLogin.
        if (lastAutoLoginUser != null && AutoLoginUtil.autoLoginEnabled()) {
            LLog.i(TAG, "try auto login with user: ${lastAutoLoginUser.appUid}")
            tryAutoLogin(lastAutoLoginUser) { e, user ->
                if (e is GeneralException && ErrorUtils.isTokenInvalidError(e.errCode)) {
                    LLog.e(TAG, "auto login failed: invalid token")
                    tryPGSOrQuickLogin(lastAutoLoginUser, isTokenInvalid = true)
                } else {
                    LLog.e(TAG, "auto login failed", e)
                    showSwitchAccount()
                }
            }
        } else {
            LLog.i(TAG, "skip auto login because user is null or auto login is disabled")
            tryPGSOrQuickLogin(lastAutoLoginUser)
        }
    }

    /**
     * Success is always reported as TYPE_AUTO_LOGIN whatever params holds, and failures go to the
     * caller's onLoginFail lambda. The login runs in lifecycleScope, so it is cancelled if the
     * activity is destroyed.
     */
    private fun tryAutoLogin(user: AutoLoginUser, onLoginFail: (Throwable, AutoLoginUser?) -> Unit) {
        val login = Login(this, lifecycleScope,
            onLoginSuccess = { user, params ->
                onLoginSuccess(user, LoginType.TYPE_AUTO_LOGIN)
            },
            onLoginFail = { e, params, user ->
                onLoginFail(e, user)
            },
            onLoginCancel = { e, params ->
                onLoginCancel(e)
            },
            onSwitchAccount = { e, params ->
                onSwitchAccount(e)
            },
            onLoginBind = { _, _ ->
            },
        )

        lifecycleScope.launch {
            login.loginWithAutoLoginUser(user)
        }
    }

    /**
     * A false return from tryPgsOrQuickLogin leads straight to the switch-account screen. A true
     * return leaves the outcome to the Login callbacks, where a failure or an auth failure also
     * ends on that screen.
     */
    private fun tryPGSOrQuickLogin(user: AutoLoginUser?, isTokenInvalid: Boolean = false) {
        val login = Login(this, lifecycleScope,
            onLoginSuccess = { user, params ->
                onLoginSuccess(user, params.type)
            },
            onLoginFail = { e, params, user ->
                LLog.e(TAG, "pgs or quick login failed: type = ${params.type}", e)
                showSwitchAccount()
            },
            onLoginCancel = { e, params ->
                onLoginCancel(e)
            },
            onSwitchAccount = { e, params ->
                onSwitchAccount(e)
            },
            onLoginBind = { _, _ ->
                LLog.re(TAG, "pgs or quick callback onLoginBind")
            },
            onAuthFail = { e, type ->
                LLog.e(TAG, "pgs or quick authorization failed: type = $type", e)
                showSwitchAccount()
            },
        )

        val result = PgsOrQuickLogin.tryPgsOrQuickLogin(login, user, false)
        if (!result) {
            // The toast appears only when this path was reached after an invalid-token auto-login
            // failure.
            if (isTokenInvalid) {
                Toasts.show(this, R.string.lilith_sdk_account_token_invalid)
            }
            showSwitchAccount()
        }
    }

    /**
     * Error code -9 is handled as a cancel, and other failures are reported with their error code.
     * Switch account restarts this login with disableQuickLogin true, while reLogin restarts it
     * with false.
     */
    private fun tryChannelLogin(loginType: LoginType, disableQuickLogin: Boolean) {
        val channelLoginView = Login(this, lifecycleScope,
            onLoginSuccess = { user, params ->
                onLoginSuccess(user, params.type)
            },
            onLoginFail = { e, params, user ->
                LLog.re(TAG, "channel login failed: type = ${params.type}", e)
                if (e.getErrCode() == -9) {
                    onLoginCancel(e)
                } else {
                    onLoginFail(params.type, e.getErrCode())
                }
            },
            onLoginCancel = { e, _ ->
                onLoginCancel(e)
            },
            onSwitchAccount = { _, _ ->
                tryChannelLogin(loginType, true)
            },
            onLoginBind = { _, _ ->
                LLog.re(TAG, "Channel login callback onLoginBind")
            },
            onAuthFail = { e, loginType ->
                LLog.w(TAG, "channel login auth fail: type = $loginType", e)
                when {
                    e is CancellationException -> onLoginCancel(e)
                    // A GeneralException with code -20 leaves the channel path and falls back to
                    // the stored-user and PGS chain.
                    e is GeneralException && e.errCode == -20 -> trySilentLogin()
                    else -> onLoginFail(loginType, e.getErrCode())
                }
            },
            reLogin = {
                LLog.d(TAG, "reLogin: $loginType")
                tryChannelLogin(loginType, false)
            }
        )

        channelLoginView.loginThirdParty(
            loginType,
            if (disableQuickLogin) 4 else 0
        )
    }

    /**
     * loginResult is set first so that the finishing chain's onDestroy does not also report a
     * failure.
     */
    private fun onLoginSuccess(user: User, type: LoginType) {
        loginResult = true
        BaseActivity.finishAll()
        AccountNotification.notifyLoginSuccess(
            LoginScene.LOGIN,
            user,
            type
        )
    }

    /**
     * 登录失败
     * @param loginType 失败的登录方式
     * @param overseasErrCode 失败的错误码
     */
    private fun onLoginFail(loginType: LoginType, overseasErrCode: Int) {
        loginResult = true
        BaseActivity.finishAll()
        AccountNotification.notifyLoginFail(
            LoginScene.LOGIN,
            loginType,
            overseasErrCode,
        )
    }

    /**
     * 登录取消
     * @param e 抛出的异常
     */
    private fun onLoginCancel(e: Throwable) {
        // loginResult stays false here, so onDestroy reports a TYPE_AUTO_LOGIN failure with code
        // -6 unless the abort watcher has fired.
        BaseActivity.finishAll()
    }

    /**
     * 快速切换账号
     * @param e 抛出的异常
     */
    private fun onSwitchAccount(e: Throwable) {
        // With a delegate channel, auto login is disabled and channel login restarts with quick
        // login off. Any exception is only logged, and the activity stays open.
        try {
            ChannelServiceFactory.getInstance().getLoginDelegateChannel()?.let {
                AutoLoginUtil.disableAutoLogin()
                tryChannelLogin(it.toLoginType(), true)
            } ?: let {
                showSwitchAccount()
            }
        } catch (e: Exception) {
            LLog.w(TAG, "onSwitchAccount: error!", e)
        }
    }

    private fun showSwitchAccount() {
        // This is set before finish() so that onDestroy skips the cancel notification.
        loginResult = true
        AccountNavigator.showSwitchAccount(
            this,
            AccountNavigator.SwitchAccountOptions(
                false,
                enableAccountPicker && AutoLoginUtil.loginAccountListEnabled(),
                false,
                true,
                true,
            )
        )
        finish()
    }

    /**
     * Back presses are swallowed, so the user cannot leave in the middle of a login attempt.
     */
    override fun onBackPressed() {
    }

    /**
     * onDestroy checks this watcher before anything else. Once aborted is true, no cancel failure
     * is sent even if loginResult is still false.
     */
    private val _abortWatcher = AccountNotification.newLoginAbortWatcher()
    override fun onDestroy() {
        super.onDestroy()

        if (_abortWatcher.aborted) {
            LLog.d(TAG, "skip cancel notify: login aborted by sdk")
            return
        }

        if (!loginResult) {
            LLog.d(TAG, "auto login send login cancel")
            AccountNotification.notifyLoginFail(
                LoginScene.LOGIN,
                LoginType.TYPE_AUTO_LOGIN,
                -6
            )
        }
    }
}

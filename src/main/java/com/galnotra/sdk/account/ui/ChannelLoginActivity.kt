/*
 * Runs a third-party channel login on a modal screen that back press cannot close, and reports the
 * outcome through AccountNotification. onCreate calls tryChannelLogin, which builds a Login with
 * callbacks for success, failure, logout, account switch, bind, auth failure and re-login. Account
 * switch and re-login restart the flow through tryChannelLoginWithType. An auth failure with code
 * -20 falls back to silent login, whose collector may succeed, open the switch-account screen or
 * cancel. Success, failure and switch-account set loginResult. onDestroy checks that flag and the
 * abort watcher, and sends a failure with -6 when the screen closes without a result and the SDK
 * did not abort.
 */
package com.galnotra.sdk.account.ui

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.galnotra.sdk.account.notification.AccountNotification
import com.galnotra.sdk.account.notification.LoginAbortSignal
import com.galnotra.sdk.account.report.reportAccLoginFunnel
import com.galnotra.sdk.account.ui.login.Login
import com.galnotra.sdk.account.ui.login.SilentLoginBLoC
import com.galnotra.sdk.base.BaseActivity
import com.galnotra.sdk.base.autologin.AutoLoginUtil
import com.galnotra.sdk.base.channel.ChannelServiceFactory
import com.galnotra.sdk.base.channel.ChannelType
import com.galnotra.sdk.base.channel.toLoginType
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.ui.ModalActivity
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.error.getErrCode
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.GeneralException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * 渠道登录的 Activity
 */
class ChannelLoginActivity : ModalActivity() {
    companion object {
        private const val TAG = "ChannelLoginActivity"
    }

    /**
     * Only markResult sets this, and onDestroy reads it to decide whether a closing screen still
     * owes a failure notice.
     */
    private var loginResult: Boolean = false
    /**
     * When onDestroy finds this watcher aborted, it sends no cancel notice.
     */
    private val abortWatcher: LoginAbortSignal.Watcher = AccountNotification.newLoginAbortWatcher()
    /**
     * Resolved once when the activity is constructed; if it is null, tryChannelLogin fails at once
     * and onDestroy reports with TYPE_NONE.
     */
    private val channelType: ChannelType? = ChannelServiceFactory.getInstance().getLoginDelegateChannel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LLog.d(TAG, "onCreate")
        tryChannelLogin()
    }

    /**
     * Super is not called, so the back press is dropped and only a login callback can end this
     * screen.
     */
    override fun onBackPressed() {
        LLog.d(TAG, "onBackPressed: disabled")
        // 不可退出
    }

    override fun onDestroy() {
        super.onDestroy()
        if (abortWatcher.aborted) {
            LLog.d(TAG, "skip cancel notify: login aborted by sdk")
            return
        }

        // Example: onLoginCancel calls finishAll without markResult, so loginResult stays false
        // and this branch reports failure code -6 for the channel's login type.
        if (!loginResult) {
            LLog.d(TAG, "ChannelLoginActivity destroyed without result, trigger cancel")
            AccountNotification.notifyLoginFail(AccountNotification.LoginScene.LOGIN, channelType?.toLoginType() ?: LoginType.TYPE_NONE, -6)
        }
    }

    /**
     * 尝试进行渠道登录
     */
    private fun tryChannelLogin() {
        LLog.d(TAG, "tryChannelLogin")
        val type = channelType?.toLoginType()
        // With no channel, failure is reported as TYPE_AUTO_LOGIN with -6; onLoginFail marks the
        // result, so onDestroy adds no second notice.
        if (type == null) {
            LLog.e(TAG, "tryChannelLogin: no channel type found")
            onLoginFail(LoginType.TYPE_AUTO_LOGIN, -6)
            return
        }
        // A missing intent or a missing extra both count as false.
        val disableAutoLogin = intent?.getBooleanExtra("disableAutoLogin", false) == true

        // Clears any saved auto-login user for this type before the login starts.
        AutoLoginUtil.deleteAutoLoginUserByLoginType(type)
        // The trailing lambda is the re-login callback and retries with quick login allowed; the
        // switch-account callback retries with it disabled.
        val login = Login(
            this,
            lifecycleScope,
            { user, param ->
                // 渠道登录成功
                onLoginSuccess(user, param.type)
            },
            { e, param, _ ->
                LLog.e(TAG, "channel login failed: type = ${param.type}", e)
                // Error code -9 goes to cancel instead of failure, so no notice is sent here and
                // onDestroy later reports -6.
                if (e.getErrCode() == -9) {
                    onLoginCancel()
                } else {
                    onLoginFail(param.type, e.getErrCode())
                }
            },
            // 不该触发登出
            { e, _ ->
                onLoginCancel()
            },
            { _, _ ->
                LLog.d(TAG, "onSwitchAccount: retry channel login")
                // 渠道登录的页面，切换账号依然使用渠道登录
                tryChannelLoginWithType(type, true)
            },
            { _, _ ->
                LLog.d(TAG, "Channel login callback onLoginBind")
            },
            { authFailEvent, authType ->
                LLog.w(TAG, "channel login auth fail: type = $authType", authFailEvent)
                // 渠道登录拉起账户列表，用户主动取消了操作
                if (authFailEvent is CancellationException) {
                    // Cancelling does not mark a result, so the notice is left to onDestroy.
                    onLoginCancel()
                } else if (authFailEvent is GeneralException && authFailEvent.errCode == -20) {
                    // Code -20 switches to the silent-login fallback instead of reporting failure.
                    trySilentLogin()
                } else {
                    onLoginFail(authType, authFailEvent.getErrCode())
                }
            }
        ) {
            LLog.d(TAG, "reLogin: $type")
            tryChannelLoginWithType(type, false)
        }
        login.reportAccLoginFunnel(this)
        // Passes mode 4 when the intent disables auto login, otherwise 0; the account-switch retry
        // also uses 4.
        login.loginThirdParty(type, if (disableAutoLogin) 4 else 0)
    }

    /**
     * 尝试通过指定渠道进行渠道登录
     */
    private fun tryChannelLoginWithType(loginType: LoginType, disableQuickLogin: Boolean) {
        // Uses the same callbacks as tryChannelLogin, except that the auth-failure handler runs
        // inside runCatching, so an exception thrown while handling it is dropped.
        val login = Login(
            this,
            lifecycleScope,
            { user, param ->
                // 渠道登录成功
                onLoginSuccess(user, param.type)
            },
            { e, param, _ ->
                LLog.e(TAG, "channel login failed: type = ${param.type}", e)
                if (e.getErrCode() == -9) {
                    onLoginCancel()
                } else {
                    onLoginFail(param.type, e.getErrCode())
                }
            },
            // 不该触发登出
            { e, _ ->
                onLoginCancel()
            },
            { _, _ ->
                // 渠道登录的页面，切换账号依然使用渠道登录
                tryChannelLoginWithType(loginType, true)
            },
            { _, _ ->
                LLog.d(TAG, "Channel login callback onLoginBind")
            },
            { authFailEvent, type ->
                runCatching {
                    LLog.w(TAG, "channel login auth fail: type = $type", authFailEvent)
                    // 渠道登录拉起账户列表，用户主动取消了操作
                    if (authFailEvent is CancellationException) {
                        onLoginCancel()
                    } else if (authFailEvent is GeneralException && authFailEvent.errCode == -20) {
                        trySilentLogin()
                    } else {
                        onLoginFail(type, authFailEvent.getErrCode())
                    }
                }
            }
        ) {
            // Each retry builds a fresh Login, and this code puts no limit on how many times the
            // chain repeats.
            tryChannelLoginWithType(loginType, false)
        }
        login.reportAccLoginFunnel(this)
        login.loginThirdParty(loginType, if (disableQuickLogin) 4 else 0)
    }

    /**
     * 尝试进行静默登录，作为渠道登录的回退
     */
    private fun trySilentLogin() = lifecycleScope.launch {
        LLog.d(TAG, "trySilentLogin: fallback from channel login")
        // Runs in lifecycleScope, so collection stops when the activity is destroyed; the
        // collector takes references to the success, switch-account and cancel handlers.
        SilentLoginBLoC(this@ChannelLoginActivity).start(false)
            .collect(SilentLoginCollector(::onLoginSuccess, ::showSwitchAccount, ::onLoginCancel))
    }

    /**
     * 跳转选择账号登录
     */
    internal fun showSwitchAccount() {
        // The result is marked before finish, so the onDestroy that follows sends no failure for
        // this handoff.
        markResult()
        AccountNavigator.showSwitchAccount(this, AccountNavigator.SwitchAccountOptions(
            false,
            false,
            false,
            true,
            true
        ))
        finish()
    }

    /**
     * 渠道登录成功
     */
    internal fun onLoginSuccess(user: User, type: LoginType) {
        // Marked before finishAll, so this activity's later onDestroy skips its failure notice.
        markResult()
        BaseActivity.finishAll()
        AccountNotification.notifyLoginSuccess(AccountNotification.LoginScene.LOGIN, user, type)
    }

    /**
     * 渠道登录失败
     */
    private fun onLoginFail(type: LoginType, errCode: Int) {
        markResult()
        BaseActivity.finishAll()
        AccountNotification.notifyLoginFail(AccountNotification.LoginScene.LOGIN, type, errCode)
    }

    /**
     * 用户取消登录
     */
    internal fun onLoginCancel() {
        // No markResult here, so onDestroy sends the -6 failure unless the watcher reports an
        // abort.
        BaseActivity.finishAll()
    }

    private fun markResult() {
        loginResult = true
    }
}

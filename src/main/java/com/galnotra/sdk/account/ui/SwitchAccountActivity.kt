/*
 * Runs the account switch flow and reports a single login result when it is destroyed. onCreate
 * picks one path: a channel delegate login, the full login screen, or a picker of saved auto-login
 * accounts. Each login path ends in callbacks that set notifyResult and finish. onDestroy then
 * reports that result, unless the configuration is changing, the SDK aborted the login,
 * notifyWhenDestroy is false, or the result is null. notifyWhenDestroy and preSwitchUid are saved
 * across recreation, so a restored instance can detect a switch that completed while it was gone.
 */
package com.galnotra.sdk.account.ui

import android.os.Bundle
import android.content.res.Configuration
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.notification.AccountNotification
import com.galnotra.sdk.account.notification.LoginAbortSignal
import com.galnotra.sdk.account.ui.login.Login
import com.galnotra.sdk.account.ui.login.PgsOrQuickLogin
import com.galnotra.sdk.account.ui.login.configureLoginTitleBar
import com.galnotra.sdk.account.ui.view.AccountPickerView
import com.galnotra.sdk.base.BaseActivity
import com.galnotra.sdk.base.autologin.AutoLoginUtil
import com.galnotra.sdk.base.channel.ChannelBehaviorScene
import com.galnotra.sdk.base.channel.ChannelServiceFactory
import com.galnotra.sdk.base.channel.ChannelType
import com.galnotra.sdk.base.channel.behaviorHide
import com.galnotra.sdk.base.channel.toLoginType
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.spi.inject
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.base.ui.AlertController
import com.galnotra.sdk.base.ui.ModalActivity
import com.galnotra.sdk.base.ui.ResponsiveModalController
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.CommonErrorConstants
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.error.getErrCode
import com.galnotra.sdk.common.util.ErrorUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.GeneralException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

class SwitchAccountActivity: ModalActivity(), AndroidExtensions by AndroidExtensionsImpl(){
    companion object {
        const val TAG = "SwitchAccountActivity"

        private const val KEY_PRE_SWITCH_UID = "pre_switch_uid"

        private const val KEY_NOTIFY_WHEN_DESTROY = "notify_when_destroy"
    }

    private var showBack = false

    /**
     * This flag and the two below come from intent extras that default to true. They are forwarded
     * to AccountNotification.notifyLoginResult and to the child login's options.
     */
    private var notifySwitchAccount = true

    private var notifyOnSuccess = true

    private var notifyOnFail = true

    /**
     * This is false while a child login screen opened by showLogin(false) owns the result.
     * onResume sets it back to true, and onDestroy reports only when it is true.
     */
    private var notifyWhenDestroy = true

    /**
     * This is the uid of the user before switching, or 0 when nobody was logged in. A restored
     * instance compares it with the current user's uid.
     */
    private var preSwitchUid: Long = 0

    /**
     * It starts as the switch-cancel error, so closing without any login callback reports a
     * cancellation. Null means this activity has nothing to report.
     */
    private var notifyResult: CallResult<User, *>? = CallResult.Error(CommonErrorConstants.ERR_LOGIN_SWITCH_CANCEL, "", Unit)

    /**
     * This is set only by showAccountPicker. On the other paths it stays null, so
     * onConfigurationChanged resizes nothing.
     */
    private var responsive: ResponsiveModalController? = null

    private val abortWatcher: LoginAbortSignal.Watcher = AccountNotification.newLoginAbortWatcher()

    private val viewModel: LoginViewModel by viewModels()
    private val accountService: AccountService by inject()

    /**
     * This Login is shared by the picker, the QR code view model and reLogin. Success stores the
     * user and finishes, failure may show the token dialog, and cancel reports the cancel error.
     */
    private val login = Login(
        this,
        lifecycleScope,
        onLoginSuccess = { user, _ ->
            onLoginSuccess(user)
        },
        onLoginFail = { t, _, info ->
            onLoginFail(t, info)
        },
        onLoginCancel = { _, _ ->
            onCancel()
        },
        // 切号界面暂时不处理此回调
        onSwitchAccount = { _, _ ->
            // NO-OP
        })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showBack = intent.getBooleanExtra("showBack", false)
        notifySwitchAccount = intent.getBooleanExtra("notifySwitchAccount", true)
        notifyOnSuccess = intent.getBooleanExtra("notifyOnSuccess", true)
        notifyOnFail = intent.getBooleanExtra("notifyOnFail", true)

        viewModel.configure(login)

        // getLong returns a value whenever a bundle exists, so the elvis chain only applies on a
        // fresh start. For example, a fresh start with user uid 42 gives 42, and a fresh start
        // with no user gives 0.
        preSwitchUid = savedInstanceState?.getLong(KEY_PRE_SWITCH_UID, 0L) ?: UserManager.getInstance().currentUser?.appUid ?: 0
        // 恢复 Activity 状态后触发调用
        if (savedInstanceState != null) {
            notifyWhenDestroy = savedInstanceState.getBoolean(KEY_NOTIFY_WHEN_DESTROY, true)

            // A non-zero uid that differs from preSwitchUid means the switch finished while this
            // instance was destroyed.
            UserManager.getInstance().currentUser?.let { user ->
                if (user.appUid != 0L && user.appUid != preSwitchUid) {
                    // A child login still owning the result: report nothing, so the user is not
                    // notified twice.
                    if (!notifyWhenDestroy) {
                        // 子 Activity 修改登录状态时本 Activity 已经被创建，直接 finish 静默退出
                        LLog.d(TAG, "onCreate: switch completed out-of-band, owned by child login, finish silently")
                        notifyResult = null
                        finish()
                    } else {
                        // 用户选择后发生 Activity 销毁后恢复，不一定经过 onResume，throw 的 login success 补偿
                        LLog.d(TAG, "onCreate: switch already completed out-of-band, notify success. uid=${user.appUid}")
                        notifyWhenDestroy = true
                        val userToNotify = user
                        notifyResult = CallResult.Success(userToNotify)
                        finish()
                    }
                    return
                }
            }
        }

        // When notifySwitchAccount is set, a channel delegate takes over the whole flow.
        // Otherwise, a provider that hides local accounts skips the picker and goes straight to
        // login.
        if ( notifySwitchAccount ) {
            val delegate = ChannelServiceFactory.getInstance().getSwitchAccountDelegateChannel()
            if (delegate != null) {
                channelSwitchAccount(delegate)
                return
            }
        } else {
            // 无参时屏蔽本地账号时展示登录界面
            val activeProvider = ChannelServiceFactory.getInstance().getActiveChannelServiceProvider()
            if (activeProvider != null && activeProvider.behaviorHide(ChannelBehaviorScene.LocalAccounts)) {
                showLogin(true)
                return
            }
        }

        showOfficialSwitchAccount()
    }

    override fun onResume() {
        super.onResume()

        // 接下来用此 Activity 判断，需要恢复成 true
        // 原系统切账号流程，调用前设置因为 Dialog 方法会由 Activity 生命周期驱动只要页面在前台就会有 onResume
        if (!notifyWhenDestroy) {
            // The re-enable is posted to run after the pending main-thread work. It applies only
            // if the activity is still resumed and not finishing at that point.
            window.decorView.post {
                if (!isFinishing && !isDestroyed && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    notifyWhenDestroy = true
                }
            }
        }

        // This undoes the hideSelf("QRCode") call made when the QR code login was shown.
        showSelf("QRCode")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putLong(KEY_PRE_SWITCH_UID, preSwitchUid)
        outState.putBoolean(KEY_NOTIFY_WHEN_DESTROY, notifyWhenDestroy)
    }

    /**
     * The picker needs the enablePicker extra (default true) and more than one saved account.
     * Otherwise the full login screen opens and this activity ends.
     */
    private fun showOfficialSwitchAccount() {
        val enablePicker = intent.getBooleanExtra("enablePicker", true)
        if (enablePicker) {
            var autoLoginUsers = AutoLoginUtil.getReversedAutoLoginUsers()
            if (autoLoginUsers.size > 1) {
                val currentUser = UserManager.getInstance().currentUser
                // If the current user's token is valid, that user is dropped from the list. For
                // example, 3 saved accounts including a valid current one leave 2 entries. An
                // invalid current token keeps that user listed so it can log in again.
                if (currentUser == null || !currentUser.isTokenInvalid()) {
                    autoLoginUsers = autoLoginUsers.filterNot { user ->
                        currentUser != null && user.appUid == currentUser.appUid
                    }
                }
                // 有多个自动登录保存的帐号时，选择帐号模式
                showAccountPicker(autoLoginUsers)
                return
            }
        }
        // 无法选择帐号登录时直接调用登录界面
        showLogin(true)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        responsive?.onConfigChanged(newConfig)
    }

    private fun showAccountPicker(users: List<AutoLoginUser>) {
        val isSwitch = accountService.getCurrentUser() != null

        // AlertController 提供 dismissOnClick=false + ResponsiveModalController 响应式 resize。
        val accountPickerView: AccountPickerView = AccountPickerView(this, users)

        val alert = AlertController(this).apply {
            // The buttons do not close the dialog, so pressing login with no selection does
            // nothing.
            dismissOnClick = false
            setTitle(if (isSwitch) R.string.lilith_sdk_new_switch_account else R.string.lilith_sdk_new_login)
            configureLoginTitleBar(
                showBack = showBack,
                showClose = !showBack,
                onClose = { onCancel() },
                onShowQrCode = {
                    if (viewModel.showQRCodeLogin(this@SwitchAccountActivity)) {
                        hideSelf("QRCode")
                    }
                },
            )
            setView(accountPickerView.view)
            setPositiveButton(R.string.lilith_sdk_new_login) { _, _ ->
                val selectedUser = accountPickerView.selectedUser
                if (selectedUser != null) {
                    doSwitchAccount(selectedUser)
                }
            }
            // This opens login in non-endable mode. The picker stays behind it, and reporting is
            // paused until this activity resumes.
            setNegativeButton(R.string.lilith_sdk_sp_uiless_switch_or_link_switch_content) { _, _ ->
                accountPickerView.dismissPopupWindow()
                showLogin(false)
            }
        }
        // 以 modalPanel 初始宽度为基准，首次应用响应式布局；
        // AlertController 与 AccountPickerView 各自 refreshResponsive。
        responsive = ResponsiveModalController(
            host = this,
            dialogPanel = findViewById(R.id.modalPanel),
            onRefresh = { resolver ->
                alert.refreshResponsive(resolver)
                accountPickerView.refreshResponsive(resolver)
            },
        ).also { it.applyInitialWidth() }
    }

    private fun showLogin(endable: Boolean) {
        // With endable true, showBack and notifyOnFail pass through unchanged. With endable false,
        // the child always shows back and never reports failure, because the user can return here.
        val loginOptions = AccountNavigator.LoginOptions(
            showBack = showBack || !endable,
            notifySwitchAccount = notifySwitchAccount,
            notifyOnSuccess = notifyOnSuccess,
            notifyOnFail = notifyOnFail && endable
        )
        AccountNavigator.showLogin(this, loginOptions)

        // Finishing with a null result leaves the child activity as the only one that reports.
        if (endable) {
            // 后续结果由子 Activity 流程负责通知。
            notifyResult = null
            finish()
        } else {
            // 切号模式下返回用户选择，子 Activity 会 proxy 切账号结果
            notifyWhenDestroy = false
        }
    }

    /**
     * The launch runs in lifecycleScope, so a pending auto-login is cancelled if the activity is
     * destroyed.
     */
    private fun doSwitchAccount(user: AutoLoginUser) = lifecycleScope.launch {
        login.loginWithAutoLoginUser(user)
    }

    /**
     * This uses its own Login for the channel's third-party login. A channel onSwitchAccount
     * callback restarts this same method.
     */
    private fun channelSwitchAccount(channelType: ChannelType) {
        val type = channelType.toLoginType()
        Login(this, lifecycleScope, onLoginSuccess = { user, _ ->
            onLoginSuccess(user)
        }, onLoginFail = { t, info, _ ->
            LLog.re(TAG, "channel login failed: type = ${info.type}", t)
            if (t.getErrCode() == -9) {
                onCancel()
            } else {
                finish()
            }
        }, onLoginCancel = { _, _ ->
            onCancel()
        }, onSwitchAccount = { _, _ ->
            LLog.d(TAG, "Channel login callback onSwitchAccount")
            channelSwitchAccount(channelType)
        }, onLoginBind = { _, _ ->
            LLog.d(TAG, "Channel login callback onLoginBind")
        }, onAuthFail = { t, type ->
            LLog.w(TAG, "channel login auth fail: type = $type", t)
            when (t) {
                is CancellationException -> onCancel()
                is GeneralException if (t.errCode == -20) -> showLogin(true)
                else -> finish()
            }
        }).loginThirdParty(type, 4)
    }

    private fun onLoginSuccess(user: User) {
        this.notifyResult = CallResult.Success(user)

        // finishAll closes the BaseActivity stack, and this activity's onDestroy then reports the
        // success.
        BaseActivity.finishAll()
    }

    private fun onLoginFail(t: Throwable, autoLoginUser: AutoLoginUser? = null) {
        // Only token-invalid GeneralExceptions get a response here. Any other failure leaves the
        // activity open with its current result.
        when (t) {
            is GeneralException if (ErrorUtils.isTokenInvalidError(t.errCode)) -> {
                Alert.Builder(this)
                    .setDismissOnClick(false)
                    .setMessage(R.string.lilith_sdk_account_token_invalid)
                    .setPositiveButton(R.string.lilith_sdk_login_again) { _, _ ->
                        reLogin(autoLoginUser)
                    }
                    .setCancelButton { dialog, _ ->
                        dialog.dismiss()
                    }
                    .show()
            }
        }
    }

    private fun reLogin(autoLoginUser: AutoLoginUser?) {
        // If neither PGS nor quick login can start, the full login screen opens in non-endable
        // mode.
        if (!PgsOrQuickLogin.tryPgsOrQuickLogin(login, autoLoginUser, true)) {
            showLogin(false)
        }
    }

    private fun onCancel() {
        notifyResult = CallResult.Error(CommonErrorConstants.ERR_LOGIN_SWITCH_CANCEL, "", Unit)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()

        // 屏幕切换的时候不重复通知切号失败
        if (isChangingConfigurations) return

        val result = notifyResult
        LLog.d(TAG, "switch activity finish, notifySwitchAccount = $notifySwitchAccount, notifyOnSuccess = $notifyOnSuccess, notifyOnFail = $notifyOnFail, result = $result")
        // SDK initiated abort: skip the result notify.
        if (abortWatcher.aborted) {
            LLog.d(TAG, "skip result notify: login aborted by sdk")
            return
        }
        if (notifyWhenDestroy && result != null) {
            AccountNotification.notifyLoginResult(notifySwitchAccount, notifyOnSuccess, notifyOnFail, LoginType.TYPE_NONE, result)
        }
    }
}

package com.galnotra.sdk.account.ui

import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.notification.AccountNotification
import com.galnotra.sdk.account.ui.login.ExitLoginAlert
import com.galnotra.sdk.account.ui.login.Login
import com.galnotra.sdk.account.ui.login.configureLoginTitleBar
import com.galnotra.sdk.base.BaseActivity
import com.galnotra.sdk.base.NotifyLifeCycle
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.AbtestSnapshot
import com.galnotra.sdk.base.model.UIABTest
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.ui.ModalActivity
import com.galnotra.sdk.base.ui.ResponsiveModalController
import com.galnotra.sdk.base.ui.refreshModalPanelChrome
import com.galnotra.sdk.base.ui.refreshPaddingVertical
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import kotlinx.android.synthetic.main.lilith_sdk_login_activity.*

@NotifyLifeCycle
class LoginActivity : ModalActivity(), AndroidExtensions by AndroidExtensionsImpl() {

    private var showBack = false
    private var loginResult: CallResult<out User, *>? = null
    var notifySwitchAccount = true
    private var notifyOnSuccess = true
    private var notifyOnFail = true

    /** UID of the user logged in before the login page opened; compared with the current UID in onDestroy. */
    private var preLoginUid = 0L

    // Capture "SDK actively aborted login" signal; onDestroy will skip result notification in this case.
    private val abortWatcher = AccountNotification.newLoginAbortWatcher()

    /**
     * Whether the first login page is the Plan B abroad page; passed on to the title bar.
     */
    private var qrOnStart: Boolean = false

    // Lazy because modalPanel and titleBar only exist after setContentView; the first access is
    // applyInitialWidth in onCreate.
    private val responsive: ResponsiveModalController by lazy {
        ResponsiveModalController(
            host = this,
            dialogPanel = modalPanel,
            onRefresh = {
                refreshModalPanelChrome(modalPanel, R.drawable.lilith_sdk_login_modal_bg, it)
                refreshPaddingVertical(titleBar, R.dimen.lilith_sdk_profile_mobile_space_sm, it)
            },
        )
    }

    private val viewModel: LoginViewModel by viewModels()

    private val login =
        Login(
            this, lifecycleScope,
            onLoginSuccess = { user, _ -> onLoginSuccess(user) },
            onLoginFail = { _, _, _ -> },
            onLoginCancel = { _, _ -> },
            onSwitchAccount = { _, _ -> onSwitchAccount() },
        )

    /**
     * Configure title bar based on current page arguments:
     * - When `showBack = true`: Show "back" button.
     * - When `showBack = false`: Show the exit button.
     */
    private fun configureTitleBar() = titleBar.configureLoginTitleBar(
        showBack = showBack,
        showClose = !showBack,
        onClose = { onBackPressed() },
        onShowQrCode = {
            if (viewModel.showQRCodeLogin(this)) {
                // Hidden only when the QR login was actually shown; onResume shows it again.
                hideSelf("QRCode")
            }
        },
        qrOnStart = qrOnStart,
    )

    /** Shows the title bar start icon again, or hides it. */
    internal fun setTitleStartIconVisible(visible: Boolean) {
        if (visible) {
            // Re-running the full setup restores the back or exit choice instead of only making
            // the icon visible.
            configureTitleBar()
        } else {
            titleBar.startIconButton.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.lilith_sdk_login_activity)
        responsive.applyInitialWidth()
        showBack = intent.getBooleanExtra("showBack", false)
        notifySwitchAccount = intent.getBooleanExtra("notifySwitchAccount", true)
        notifyOnSuccess = intent.getBooleanExtra("notifyOnSuccess", true)
        notifyOnFail = intent.getBooleanExtra("notifyOnFail", true)

        // Restored state wins, so the UID from before the page first opened survives recreation.
        // Otherwise the current user's appUid is used, and 0 when nobody is logged in.
        preLoginUid = savedInstanceState
            ?.getLong(KEY_PRE_LOGIN_UID, 0L)
            ?: UserManager.getInstance().currentUser?.appUid
                ?: 0L

        // Initialize exit confirmation alert for this Activity
        ExitLoginAlert.attach(this)

        val fragment =
            if (SDKConfig.isPublication) {
                LoginFragmentPublication()
            } else if (SDKConfig.isForeign) {
                if (AbtestSnapshot.uiABTest == UIABTest.PLAN_B) {
                    LoginFragmentAbroadPlanB()
                } else {
                    LoginFragmentAbroad()
                }
            } else {
                LoginFragmentDomestic()
            }

        // Must be set before configureTitleBar, which passes it on as qrOnStart.
        qrOnStart = fragment is LoginFragmentAbroadPlanB
        configureTitleBar()
        viewModel.configure(login)

        // The fragment is only added on a fresh start. A restored instance clears notifyOnSuccess
        // and finishes at once, so onDestroy reports with loginResult still null.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragment_container, fragment as Fragment)
                .commit()
        } else {
            LLog.w(TAG, "onCreate: savedInstanceState not null, set Cancel result")
            notifyOnSuccess = false
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, showing the page again after the QR login hid it.
        showSelf("QRCode")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        responsive.onConfigChanged(newConfig)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(KEY_PRE_LOGIN_UID, preLoginUid)
    }

    fun onLoginSuccess(user: User) {
        loginResult = CallResult.Success(user)
        // This also finishes this activity, so onDestroy runs and reports the Success stored just
        // above.
        BaseActivity.finishAll()
    }

    private fun onSwitchAccount() {
        // Dismiss any open CodeVerifyModal, then let the login fragments handle the account switch
        try {
            // dismissAllowingStateLoss avoids an exception when state has already been saved. Any
            // failure below is logged and not propagated.
            supportFragmentManager.fragments
                .filterIsInstance<CodeVerifyModal>()
                .forEach { it.dismissAllowingStateLoss() }

            // Both lookups run, and at most the first fragment of each type is told about the
            // switch.
            supportFragmentManager.fragments
                .filterIsInstance<LoginFragmentDomestic>()
                .firstOrNull()
                ?.onSwitchAccount(notifySwitchAccount)

            supportFragmentManager.fragments
                .filterIsInstance<LoginFragmentAbroad>()
                .firstOrNull()
                ?.onSwitchAccount()
        } catch (e: Exception) {
            LLog.w(TAG, "onSwitchAccount: error!", e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Skip result notification while being recreated for a configuration change.
        if (isChangingConfigurations) return
        val currentUser = UserManager.getInstance().getCurrentUser()
        val currentUid = currentUser?.getAppUid() ?: 0L
        LLog.d(
            TAG,
            "login activity finish, notifySwitchAccount = $notifySwitchAccount, " +
                "notifyOnSuccess = $notifyOnSuccess, notifyOnFail = $notifyOnFail, " +
                "loginResult = $loginResult, preLoginUid = $preLoginUid, currentUid = $currentUid",
        )

        // Login was aborted by the SDK itself; skip result notification.
        if (abortWatcher.aborted) {
            LLog.d(TAG, "skip result notify: login aborted by sdk")
            return
        }

        if (!notifySwitchAccount && loginResult !is CallResult.Success && currentUser != null) {
            // No switch-account notification wanted, no login success, and a user is still logged in: no result notification
            return
        }

        // The logged-in account changed without a success result from this page:
        // report the current user as a successful switch-account result.
        val switchedAccount = currentUid != 0L && currentUid != preLoginUid
        // Only reached when the previous check let through, so notifySwitchAccount or a success
        // result or a null user holds here.
        if (loginResult !is CallResult.Success && notifySwitchAccount && switchedAccount && currentUser != null) {
            AccountNotification.notifyLoginResult(
                notifySwitchAccount = true,
                notifyOnSuccess = intent.getBooleanExtra("notifyOnSuccess", true),
                notifyOnFail = false,
                loginType = LoginType.TYPE_NONE,
                loginResult = CallResult.Success(currentUser),
            )
            return
        }

        // loginResult stays null when the page closes without onLoginSuccess, and that null is
        // passed on as the result.
        AccountNotification.notifyLoginResult(
            notifySwitchAccount,
            notifyOnSuccess,
            notifyOnFail,
            LoginType.TYPE_NONE,
            loginResult = loginResult,
        )
    }

    companion object {
        private const val TAG = "LoginActivity"

        /** onSaveInstanceState key: UID user logged in before Login page opened */
        private const val KEY_PRE_LOGIN_UID = "pre_login_uid"
    }
}

/*
 * Runs the domestic login page: a phone form that opens a code verification modal, a row of
 * third-party login icons, and an operator one-key auth page launched over the hidden page when
 * available. The fragment shares the activity-scoped view model with LoginActivity, whose
 * qrLoginShowing flow closes and reopens the one-key page. Ownership of that page rests on the
 * delegate stored here and installed on the singleton auth service, so only the installer closes
 * it. Logins from the one-key page go through PerformLoginActivity and return via resultReceiver,
 * whose error codes decide whether to close, reopen or switch account.
 */
package com.galnotra.sdk.account.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenResumed
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.domestic.params.PhoneParams
import com.galnotra.sdk.account.interfaces.account.OneKeyAuthListener
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginAuthService
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginUIDelegate
import com.galnotra.sdk.account.login.mno.MnoLoginManager
import com.galnotra.sdk.account.report.AuthorizeFunnel
import com.galnotra.sdk.account.report.LoginUiFunnel
import com.galnotra.sdk.account.report.reportAccLoginFunnel
import com.galnotra.sdk.account.ui.login.Login
import com.galnotra.sdk.account.ui.view.LoginAgreement
import com.galnotra.sdk.account.ui.view.LoginIcons
import com.galnotra.sdk.account.ui.view.PhoneInput
import com.galnotra.sdk.base.channel.ChannelBehaviorScene
import com.galnotra.sdk.base.channel.ChannelServiceFactory
import com.galnotra.sdk.base.channel.ChannelType
import com.galnotra.sdk.base.channel.behaviorHide
import com.galnotra.sdk.base.channel.channelType
import com.galnotra.sdk.base.channel.toLoginType
import com.galnotra.sdk.base.spi.inject
import com.galnotra.sdk.base.strategy.login.LoginOrderManager
import com.galnotra.sdk.base.ui.ResponsiveRefreshable
import com.galnotra.sdk.base.ui.ResponsiveResolver
import com.galnotra.sdk.base.ui.applyHintTextSize
import com.galnotra.sdk.base.ui.refreshBackground
import com.galnotra.sdk.base.ui.refreshButtonDrawable
import com.galnotra.sdk.base.ui.refreshHintTextSize
import com.galnotra.sdk.base.ui.refreshMarginEnd
import com.galnotra.sdk.base.ui.refreshMarginHorizontal
import com.galnotra.sdk.base.ui.refreshMarginTop
import com.galnotra.sdk.base.ui.refreshPaddingHorizontal
import com.galnotra.sdk.base.ui.refreshPaddingVertical
import com.galnotra.sdk.base.ui.refreshSize
import com.galnotra.sdk.base.ui.refreshTextSize
import com.galnotra.sdk.base.ui.hideSelf
import com.galnotra.sdk.base.ui.showSelf
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.base.ui.view.value
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType
import com.galnotra.sdk.common.error.getErrCode
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.GeneralException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * 国内登录页面实现
 *
 */
class LoginFragmentDomestic : Fragment(R.layout.lilith_sdk_login_domestic), ResponsiveRefreshable {

    /**
     * Scoped to the host activity, so the same instance, with its login handler and qrLoginShowing
     * flow, is shared with LoginActivity and outlives this fragment's view.
     */
    private val viewModel: LoginViewModel by activityViewModels()

    private val accountService: AccountService by inject()

    /**
     * Null when hosted by any other activity; callers then skip the success, hide or switch step
     * through the safe call or early return.
     */
    private val loginActivity: LoginActivity?
        get() = activity as? LoginActivity

    /**
     * The delegate this fragment installed on the auth service; tryCloseOneKeyLogin compares it
     * with the service's current delegate to decide ownership, and it goes back to null once
     * closed.
     */
    private var oneKeyLoginUIDelegate: OneKeyLoginUIDelegate? = null

    /**
     * True shows a back button on the one-key page, false a close button.
     */
    private var showBack: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be read before tryStartOneKeyLogin, whose delegate uses it; a missing extra counts
        // as false.
        showBack = requireActivity().intent.getBooleanExtra("showBack", false)

        // Wires the form, agreement and icons before any one-key launch can hide the activity.
        setupViews()

        val etPhone = requireView().findViewById<EditText>(R.id.phoneEditText)
        etPhone.applyHintTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md)

        // Launches asynchronously and waits for the resumed state before hiding the page or
        // showing anything.
        tryStartOneKeyLogin()

        observerQRLogin()

        restoreSelfWhenOneKeyGone()
    }

    /**
     * Restore [LoginActivity] visibility when the one-key auth page was active and then goes inactive
     * unexpectedly, unless the activity is finishing or the QR login is showing.
     */
    private fun restoreSelfWhenOneKeyGone() = viewLifecycleOwner.lifecycleScope.launch {
        // Local to this collection and reset after each restore, so each Active to Inactive pair
        // restores the page at most once.
        var sawActive = false
        // If the singleton has no auth service when the view is created, nothing is collected and
        // the coroutine ends; otherwise collection stops with the view lifecycle.
        oneKeyAuthService?.uiStateFlow?.collectLatest {
            when (it) {
                OneKeyLoginAuthService.UIState.Active -> sawActive = true
                OneKeyLoginAuthService.UIState.Inactive -> {
                    if (!sawActive) return@collectLatest
                    sawActive = false
                    val act = activity ?: return@collectLatest
                    if (act.isFinishing) return@collectLatest
                    // While QR login is showing, the page was hidden by the QR flow (hideSelf with
                    // "QRCode"), so it stays hidden here.
                    if (viewModel.qrLoginShowing.value) return@collectLatest
                    LLog.d(TAG, "one-key auth page gone unexpectedly, restore LoginActivity visible")
                    showSelf(act)
                }
            }
        }
    }

    /**
     * Reapplies spacing, drawables and text sizes through a resolver built from the new
     * configuration; once the view is gone nothing is refreshed, and after that check requireView
     * cannot throw.
     */
    override fun onResponsiveConfigChanged(newConfig: Configuration) {
        val view = view ?: return
        val resolver = ResponsiveResolver(view.context, newConfig)

        val llAgreement = requireView().findViewById<LinearLayout>(R.id.llAgreement)
        llAgreement.refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_xs, resolver)

        val checkBox = requireView().findViewById<CheckBox>(R.id.agreementCheckBox)
        checkBox.refreshMarginEnd(R.dimen.lilith_sdk_profile_mobile_space_2xs, resolver)
        checkBox.refreshButtonDrawable(R.drawable.lilith_sdk_checkbox, resolver)

        val agreementText = requireView().findViewById<TextView>(R.id.agreementText)
        agreementText.refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_base, resolver)

        val submitButton = requireView().findViewById<Button>(R.id.submitButton)
        submitButton.refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        submitButton.refreshPaddingVertical(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        submitButton.refreshBackground(R.drawable.lilith_sdk_login_btn_primary, resolver)
        submitButton.refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md, resolver)

        val loginIcons = requireView().findViewById<LinearLayout>(R.id.loginIcons)
        loginIcons.refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_lg, resolver)
        // Covers however many icons LoginIcons placed in the row, giving each the same size and
        // horizontal margin.
        for (i in 0 until loginIcons.childCount) {
            val icon = loginIcons.getChildAt(i)
            icon.refreshSize(R.dimen.lilith_sdk_profile_mobile_icon_size_lg, resolver)
            icon.refreshMarginHorizontal(R.dimen.lilith_sdk_profile_mobile_space_xs, resolver)
        }

        val phoneInputLayout = requireView().findViewById<ConstraintLayout>(R.id.phoneInputLayout)
        phoneInputLayout.refreshBackground(R.drawable.lilith_sdk_login_input_bg, resolver)
        phoneInputLayout.refreshPaddingHorizontal(
            R.dimen.lilith_sdk_profile_mobile_space_xxl,
            R.dimen.lilith_sdk_profile_mobile_space_xs,
            resolver,
        )
        phoneInputLayout.refreshPaddingVertical(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)

        val etPhone = requireView().findViewById<EditText>(R.id.phoneEditText)
        etPhone.refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_lg, resolver)
        // The hint uses the same md dimension that onViewCreated applied, while typed text uses
        // lg.
        etPhone.refreshHintTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md, resolver)
    }

    private fun observerQRLogin() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Stays false until QR login has been shown once, so the flow's first false value does
            // not start a second one-key launch beside the one from onViewCreated.
            var qrShownOnce = false
            viewModel.qrLoginShowing.collectLatest { qrLoginShowing ->
                // 二维码登录关闭后，重新尝试启动一键登录
                if (!qrLoginShowing && qrShownOnce) {
                    tryStartOneKeyLogin()
                } else if (qrLoginShowing) {
                    // 二维码打开了，则关闭一键登录
                    qrShownOnce = true
                    // Closes only if this fragment owns the current delegate; the return value is
                    // ignored here.
                    tryCloseOneKeyLogin()
                }
            }
        }
    }

    /**
     * Read from the singleton on each access rather than cached, so each call sees the manager's
     * current service or null.
     */
    private val oneKeyAuthService: OneKeyLoginAuthService?
        get() = MnoLoginManager.instance.authService


    /**
     * Closes the page and clears both sides only when the service's delegate equals the stored
     * one. If both are null the check also passes, so close() is still called and true returned;
     * channelSwitchAccount uses that result to decide on relaunching.
     */
    private fun tryCloseOneKeyLogin(): Boolean {
        if (oneKeyAuthService?.uiDelegate == this.oneKeyLoginUIDelegate) {
            oneKeyAuthService?.close()
            oneKeyAuthService?.uiDelegate = null
            this.oneKeyLoginUIDelegate = null
            return true
        }
        return false
    }

    /**
     * Main.immediate runs the guards without a dispatch when already on the main thread. It
     * returns early with no context or service, an unavailable service, or any delegate already
     * installed, so a second launch never replaces an active page.
     */
    private fun tryStartOneKeyLogin() = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main.immediate) {
        val context = this@LoginFragmentDomestic.context ?: return@launch
        val service = oneKeyAuthService ?: return@launch
        if (!service.isAvailable) {
            return@launch
        }

        if (service.uiDelegate != null) {
            return@launch
        }

        LLog.d(TAG, "tryStartOneKeyLogin")
        // Suspends until the view lifecycle is resumed, for example after a -9 result arrives
        // while another activity is on top, and is cancelled if the view is destroyed first.
        viewLifecycleOwner.lifecycle.whenResumed {
            tryStartOneKeyLoginResumed(this@LoginFragmentDomestic, context, service)
        }
    }

    /**
     * Opens the one-key auth page over the hidden [LoginActivity], styled by this page's title bar
     * and login icons. The token it hands back, or a login icon tapped on it, is logged in through
     * [performLogin]; a failed or cancelled auth page shows the login page again.
     */
    private fun tryStartOneKeyLoginResumed(fragment: LoginFragmentDomestic, context: Context, service: OneKeyLoginAuthService) {
        // Bails out before installing a delegate if the fragment is no longer added or the context
        // is not an Activity.
        if (!fragment.isAdded) return
        val host = context as? Activity ?: return
        // Closing through the auth page releases the delegate, makes the activity visible and then
        // forwards a back press to it; the clear-input callback empties this page's phone field.
        val delegate = OneKeyLoginUIHelper.createLoginUIDelegate(
            showBack = showBack,
            showClose = !showBack,
            onRequestClose = { _ ->
                tryCloseOneKeyLogin()
                showSelf(host)
                host.onBackPressed()
            },
            onClearInput = { view?.findViewById<EditText>(R.id.phoneEditText)?.setText("") },
            onThirdPartyLogin = { type ->
                LoginUiFunnel.loginTypeSelect(type)
                performLogin(loginType = type)
            },
            onQrCodeLogin = { loginActivity?.let { if (viewModel.showQRCodeLogin(it)) it.hideSelf("QRCode") } },
        )
        // Stored and installed before hiding and launching, so tryCloseOneKeyLogin from any
        // listener callback finds this fragment as owner.
        oneKeyLoginUIDelegate = delegate
        service.uiDelegate = delegate
        // All three failure callbacks below show the activity again through restoreFromOneKey,
        // while success leaves it hidden for PerformLoginActivity.
        hideSelf(host)
        service.launchAuthPage(object : OneKeyAuthListener {
            override fun onLaunchAuthPage(success: Boolean) {
                if (!success) restoreFromOneKey(host)
            }

            override fun onAuthSuccess(token: String) {
                AuthorizeFunnel.oneKeyAuthSuccess("login")
                // The one-key page is not closed here; resultReceiver closes it for some error
                // codes and onDestroy closes it if still owned.
                performLogin(oneKeyLoginToken = token)
            }

            override fun onAuthFailed() {
                AuthorizeFunnel.oneKeyAuthFailed("login")
                restoreFromOneKey(host)
            }

            override fun onAuthCanceled() {
                restoreFromOneKey(host)
            }
        })
    }

    /**
     * Releasing ownership first keeps a leftover delegate from blocking a later
     * tryStartOneKeyLogin; a finishing activity is not shown.
     */
    private fun restoreFromOneKey(host: Activity) {
        tryCloseOneKeyLogin()
        if (!host.isFinishing) showSelf(host)
    }

    /**
     * Callers pass either a one-key token or a login type, leaving the other null. The outcome
     * comes back through resultReceiver rather than an activity result.
     */
    private fun performLogin(oneKeyLoginToken: String? = null, loginType: LoginType? = null) {
        val ctx = context ?: return
        val intent = Intent(ctx, PerformLoginActivity::class.java).apply {
            putExtra("isBind", false)
            putExtra("resultReceiver", resultReceiver)
            putExtra("oneKeyLoginToken", oneKeyLoginToken)
            putExtra("loginType", loginType)
        }
        ctx.startActivity(intent)
    }

    private fun setupViews() {
        // Without a login handler in the view model nothing is wired, leaving the form, agreement
        // row and icons inert.
        val login = viewModel.login ?: return
        login.reportAccLoginFunnel(viewLifecycleOwner)
        val input = PhoneInput(requireView().findViewById(R.id.phoneEditText), requireView().findViewById(R.id.clearButton))

        // 协议
        val agreement = LoginAgreement(
            checkBox = requireView().findViewById(R.id.agreementCheckBox),
            textView = requireView().findViewById(R.id.agreementText),
        )

        // 点击整行触发 checkbox
        val llAgreement = requireView().findViewById<LinearLayout>(R.id.llAgreement)
        // Tapping anywhere on the row toggles the checkbox the same way as tapping the box.
        llAgreement.doOnClick {
            requireView().findViewById<CheckBox>(R.id.agreementCheckBox).performClick()
        }

        // 提交按钮
        requireView().findViewById<LinearLayout>(R.id.llAgreement).isFocusable = false
        // Proceeds only when the number validates and ensureAgreementChecked lets it through;
        // spaces are stripped, e.g. 123 4567 8901 becomes 12345678901, before the code request and
        // login.
        requireView().findViewById<Button>(R.id.submitButton).doOnClick {
            if (input.validate()) {
                agreement.ensureAgreementChecked {
                    LoginUiFunnel.loginTypeSelect(LoginType.TYPE_MOBILE_LOGIN, "1")
                    showCodeVerification(requireContext(), input.editText.value.replace(" ", ""))
                }
            }
        }

        // 三方登录图标
        val loginIcons = LoginIcons(requireView().findViewById<LinearLayout>(R.id.loginIcons)) { type ->
            agreement.ensureAgreementChecked {
                LoginUiFunnel.loginTypeSelect(type)
                login.loginThirdParty(type)
            }
        }
        // Looked up once; the filter then drops a type only when it equals the active channel's
        // own login type and that channel hides itself on the login panel. With no active channel
        // every ordered type is kept.
        val channelService = ChannelServiceFactory.getInstance().getActiveChannelServiceProvider()
        val types = LoginOrderManager.getOrderedThirdPartyLoginTypes().filter {
            val curLoginType = channelService?.channelType()?.toLoginType()
            // 如果当前渠道是这个登录方式，同时配置了隐藏， 则不显示此登录方式
            if (curLoginType == it && channelService.behaviorHide(ChannelBehaviorScene.LoginPanel)) {
                return@filter false
            }
            return@filter true
        }
        loginIcons.loginTypes = types
    }

    /**
     * 显示验证码输入弹窗
     *
     * @param context 上下文
     * @param phone 手机号
     */
    private fun showCodeVerification(context: Context, phone: String) {
        // The modal shows the number with the +86 prefix, while the code request and PhoneParams
        // use the bare number. The first callback requests a phone code for the login scene; the
        // second logs in with the entered code.
        CodeVerifyModal("+86 $phone", {
            sendCodeWithCache(accountService, phone, SendCodeType.PHONE, SendCodeScene.LOGIN)
        }, { code ->
            val params = PhoneParams(phone, code)
            viewModel.login?.login(params)
        }).show(parentFragmentManager, "CodeVerifyModal")
    }

    /**
     * Leaves a one-key page installed by another screen open, since only the owner closes it.
     */
    override fun onDestroy() {
        super.onDestroy()
        tryCloseOneKeyLogin()
    }

    /**
     * Passed to PerformLoginActivity in every login intent, so its callback can arrive after the
     * view is gone; the isDetached check and the try/catch keep a late or failing result from
     * crashing the host.
     */
    private val resultReceiver = LoginResultReceiver { result ->
        if (isDetached) {
            return@LoginResultReceiver
        }
        try {
            when (result) {
                is CallResult.Success -> loginActivity?.onLoginSuccess(result.data)

                is CallResult.Error -> {
                    LLog.e(TAG, "onLoginError: ${result.errCode}, ${result.errMsg}")

                    // Only these codes change the page; other errors are only logged. -11 starts a
                    // channel account switch, -9 retries the one-key page, 12010 and 12200 close
                    // it, and 11031 closes it and shows this page again.
                    when (result.errCode) {
                        // 切换账号
                        -11 -> {
                            // A missing LoginActivity counts as false.
                            onSwitchAccount(loginActivity?.notifySwitchAccount == true)
                        }

                        // 重新尝试启动一键登录
                        -9 -> {
                            tryStartOneKeyLogin()
                        }

                        12010, 12200 -> {
                            tryCloseOneKeyLogin()
                        }

                        11031 -> {
                            tryCloseOneKeyLogin()
                            // 显示当前页面
                            activity?.let { showSelf(it) }
                        }

                        else -> null
                    }
                }
            }
        } catch (t: Throwable) {
            LLog.e(TAG, "resultReceiver error!", t)
        }
    }

    /**
     * 切换账号
     */
    fun onSwitchAccount(notifySwitchAccount: Boolean) {
        // Clears any typed number before handing off to a channel login.
        view?.findViewById<EditText>(R.id.phoneEditText)?.setText("")
        try {
            // The elvis sits inside the else branch, so true uses only the switch-account delegate
            // channel and does nothing if it is null, while false uses the login delegate channel.
            val switchAccountDelegateChannel = if (notifySwitchAccount) {
                ChannelServiceFactory.getInstance().getSwitchAccountDelegateChannel()
            } else null
                ?: ChannelServiceFactory.getInstance().getLoginDelegateChannel()
            switchAccountDelegateChannel?.let { channelType ->
                channelSwitchAccount(channelType)
            }
        } catch (e: Exception) {
            // Failures in channel lookup or launch are logged and not rethrown.
            LLog.w(TAG, "onSwitchAccount: error!", e)
        }
    }

    /**
     * Closes the one-key page, hides LoginActivity and runs a channel login for the given type.
     * The close result is kept so every failure, cancel or auth-failure callback can relaunch the
     * page through reShowLoginPage; success goes to onLoginSuccess, and a switch-account callback
     * repeats this method for the same channel.
     */
    private fun channelSwitchAccount(channelType: ChannelType) {
        val la = loginActivity ?: return
        val reopenOnKeyAuth = tryCloseOneKeyLogin()
        la.hideSelf("channelLogin")
        val type = channelType.toLoginType()
        Login(la, lifecycleScope,
            { result, params ->
                la.onLoginSuccess(result)
            },
            { error, params, result ->
                LLog.re(TAG, "channel login failed: type = ${params.type}", error)
                error.getErrCode()
                this.reShowLoginPage(la, reopenOnKeyAuth)
            },
            { e, params ->
                LLog.d(TAG, "Channel login callback cancel")
                this.reShowLoginPage(la, reopenOnKeyAuth)
            },
            { e, params ->
                LLog.d(TAG, "Channel login callback onSwitchAccount")
                // The repeat recomputes the close flag; the delegate is already cleared by then,
                // so closing again can report true.
                channelSwitchAccount(channelType)
            },
            { e, params ->
                LLog.d(TAG, "Channel login callback onLoginBind")
            },
            { e, type ->
                LLog.w(
                    "SwitchAccountActivity",
                    "channel login auth fail: type = ${type}",
                    e
                )
                if (e is CancellationException) {
                    this.reShowLoginPage(la, reopenOnKeyAuth)
                } else if (e is GeneralException && e.errCode == -20) {
                    this.reShowLoginPage(la, reopenOnKeyAuth)
                } else {
                    this.reShowLoginPage(la, reopenOnKeyAuth)
                }
            }
        ).loginThirdParty(type, 4)
    }

    /**
     * Relaunches the one-key page only when the earlier close reported true, then shows the
     * activity with the same "channelLogin" tag used to hide it.
     */
    private fun reShowLoginPage(context: LoginActivity, reopenOnKeyAuth: Boolean = false) {
        if (reopenOnKeyAuth) {
            tryStartOneKeyLogin()
        }
        context.showSelf("channelLogin")
    }

    companion object {
        private const val TAG = "LoginFragmentDomestic"
    }

}

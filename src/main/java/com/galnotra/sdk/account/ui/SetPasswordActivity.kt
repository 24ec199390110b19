/*
 * Runs the modal screen where the user enters a verification code sent to an account and picks a
 * new password. onCreate reads the account from the intent, inflates the layout and sizes it
 * through a responsive controller, then setupViews wires the inputs and sends a code straight
 * away. A countdown flow from the view model keeps the resend button disabled until it reaches
 * zero. Submitting validates both inputs, sends the change request and, if it succeeds, logs in
 * with the account and new password. A successful login notifies listeners and closes every SDK
 * activity.
 */
package com.galnotra.sdk.account.ui

import android.content.res.Configuration
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.text.BidiFormatter
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.lifecycleScope
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams
import com.galnotra.sdk.account.notification.AccountNotification
import com.galnotra.sdk.account.ui.login.Login
import com.galnotra.sdk.account.ui.view.PasswordInput
import com.galnotra.sdk.account.ui.view.VerifyCodeInput
import com.galnotra.sdk.base.BaseActivity
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.network.JsonConverter
import com.galnotra.sdk.base.psp.CustomServiceFactory
import com.galnotra.sdk.base.spi.inject
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.base.ui.ModalActivity
import com.galnotra.sdk.base.ui.ResponsiveModalController
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.base.ui.applyHintTextSize
import com.galnotra.sdk.base.ui.refreshBackground
import com.galnotra.sdk.base.ui.refreshHintTextSize
import com.galnotra.sdk.base.ui.refreshMarginEnd
import com.galnotra.sdk.base.ui.refreshMarginTop
import com.galnotra.sdk.base.ui.refreshModalPanelChrome
import com.galnotra.sdk.base.ui.refreshPaddingVertical
import com.galnotra.sdk.base.ui.refreshSize
import com.galnotra.sdk.base.ui.refreshTextAppearanceSize
import com.galnotra.sdk.base.ui.refreshTextSize
import com.galnotra.sdk.base.ui.runLoading
import com.galnotra.sdk.base.ui.text.LinkSpan
import com.galnotra.sdk.base.ui.view.TitleBar
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.base.ui.view.enableLinkNavigation
import com.galnotra.sdk.base.ui.view.getValue
import com.galnotra.sdk.base.ui.view.isPasswordVisible
import com.galnotra.sdk.base.ui.view.setPasswordVisible
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.error.CommonErrorHelper
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.DateFormatter
import com.galnotra.sdk.startCustomerServiceBySdk
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Modal screen whose views are fetched by id on each use rather than held in fields; the
 * AndroidExtensions delegation comes from AndroidExtensionsImpl.
 */
class SetPasswordActivity : ModalActivity(), AndroidExtensions by AndroidExtensionsImpl() {

    /**
     * Obtained through the SDK inject delegate and used for both the code request and the password
     * change request.
     */
    private val accountService by inject<AccountService>()

    /**
     * Activity-scoped view model from androidx viewModels, so the countdown state survives
     * configuration changes that recreate the activity.
     */
    private val viewModel by viewModels<CountDownViewModel>()
    /**
     * Only the success callback acts: it reports an AUTO-scene login with the user and then
     * finishes all activities tracked by BaseActivity. The other three callbacks are left empty.
     */
    private val login: Login = Login(
        this, lifecycleScope,
        { user, _ ->
            AccountNotification.notifyLoginSuccess(AccountNotification.LoginScene.AUTO, user)
            BaseActivity.finishAll()
        },
        { _, _, _ -> },
        { _, _ -> },
        { _, _ -> }
    )

    /**
     * Taken from the "account" extra and may be null. It feeds the sent-code tip, the code
     * request, the change request, the support parameters and the login.
     */
    private var account: String? = null
    private var isForgetPassword = false

    /**
     * Lazy because it calls findViewById. Its first use in onCreate comes after setContentView;
     * before that the views would be null and modalPanel!! would throw.
     */
    private val responsive by lazy {
        val modalPanel = findViewById<View>(R.id.modalPanel)
        ResponsiveModalController(
            host = this,
            dialogPanel = modalPanel,
            onRefresh = { resolver ->
                modalPanel!!.refreshModalPanelChrome(R.drawable.lilith_sdk_modal_bg, resolver)

                findViewById<TitleBar>(R.id.titleBar).apply {
                    refreshPaddingVertical(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
                }

                findViewById<TextView>(R.id.sendTipsText).apply {
                    refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_xs, resolver)
                }

                findViewById<View>(R.id.codeInputLayout).apply {
                    refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
                }

                findViewById<EditText>(R.id.codeEditText).apply {
                    refreshBackground(R.drawable.lilith_sdk_login_input_bg, resolver)
                    refreshPaddingVertical(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
                    refreshTextAppearanceSize(R.style.TextAppearance_LilithSDK_FormInput, resolver)
                    refreshHintTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md, resolver)
                }

                findViewById<Button>(R.id.resendButton).apply {
                    refreshMarginEnd(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
                }

                findViewById<FrameLayout>(R.id.passwordInputLayout).apply {
                    refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
                }

                findViewById<EditText>(R.id.passwordEditText).apply {
                    refreshBackground(R.drawable.lilith_sdk_login_input_bg, resolver)
                    refreshPaddingVertical(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
                    refreshTextAppearanceSize(R.style.TextAppearance_LilithSDK_FormInput, resolver)
                    refreshHintTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md, resolver)
                    // Leave room at the end for the password toggle icon.
                    setPaddingRelative(
                        paddingStart,
                        paddingTop,
                        resolver.resources.getDimensionPixelSize(R.dimen.lilith_sdk_profile_mobile_icon_size_xxxl),
                        paddingBottom,
                    )
                }

                findViewById<ImageButton>(R.id.passwordToggle).apply {
                    refreshSize(R.dimen.lilith_sdk_profile_mobile_icon_size_md, resolver)
                    refreshMarginEnd(R.dimen.lilith_sdk_profile_mobile_space_md, resolver)
                }

                findViewById<TextView>(R.id.passwordTipsText).apply {
                    refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
                }

                findViewById<Button>(R.id.submitButton).apply {
                    refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_md, resolver)
                    refreshPaddingVertical(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
                    refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md, resolver)
                }
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both values default when the extras are absent: false for the flag and null for the
        // account.
        isForgetPassword = intent.getBooleanExtra("isForgetPassword", false)
        account = intent.getStringExtra("account")

        setContentView(R.layout.lilith_sdk_set_password)
        // Must come after setContentView, because it triggers the lazy controller that looks up
        // the modal panel.
        responsive.applyInitialWidth()
        // Initial hint sizes for both fields. onRefresh later applies the same dimension through
        // the resolver.
        findViewById<EditText>(R.id.codeEditText).applyHintTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md)
        findViewById<EditText>(R.id.passwordEditText).applyHintTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md)

        setupViews()
    }

    companion object {
        const val TAG = "SetPasswordActivity"

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        responsive.onConfigChanged(newConfig)
    }

    private fun setupViews() {
        // Back and close are mutually exclusive: a back arrow hides the close button, and a
        // missing extra means close only.
        val showBack = intent.getBooleanExtra("showBack", false)
        findViewById<TitleBar>(R.id.titleBar).showBack = showBack
        findViewById<TitleBar>(R.id.titleBar).showClose = !showBack
        // The support icon appears only with a back arrow and only when SDKConfig.isPublication()
        // is false.
        if (showBack && !SDKConfig.isPublication()) {
            findViewById<TitleBar>(R.id.titleBar).setEndIcon(R.drawable.lilith_sdk_icon_support)
            findViewById<TitleBar>(R.id.titleBar).endIconButton.doOnClick {
                // The account (possibly null) and the code typed so far are turned into JSON,
                // Base64-encoded and passed as action_params. The !! throws if JsonConverter
                // returns null.
                val params = mapOf(
                    "account" to account,
                    "code" to findViewById<EditText>(R.id.codeEditText).text.toString()
                )
                val actionParams = JsonConverter.toJson(params)
                CustomServiceFactory.getInstance().startCustomerServiceBySdk(
                    "set_password",
                    mapOf("action_params" to AppUtils.base64EncodeToString(actionParams!!))
                )
            }
        }

        // unicodeWrap isolates the account's text direction inside the localized sentence. A null
        // account shows as an empty string.
        findViewById<TextView>(R.id.sendTipsText).text = getString(
            R.string.lilith_sdk_new_verification_code_send,
            BidiFormatter.getInstance()
                .unicodeWrap(account ?: "")
        )
        // Called on the same view that receives the spanned text with the LinkSpan below.
        findViewById<TextView>(R.id.passwordTipsText).enableLinkNavigation()
        findViewById<TextView>(R.id.passwordTipsText).text =
            SpannableStringBuilder().apply {
                append(getString(R.string.lilith_sdk_password_format_tips))
                // Only the appended special-characters phrase carries the LinkSpan. Tapping it
                // opens an alert listing the characters with a single confirm button.
                append(
                    getString(R.string.lilith_sdk_abroad_special_characters),
                    LinkSpan {
                        Alert.Builder(this@SetPasswordActivity)
                            .setTitle(R.string.lilith_sdk_abroad_special_characters)
                            .setMessage(R.string.lilith_sdk_abroad_special_characters_list)
                            .setConfirmButton()
                            .show()
                    }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

        // Validation runs in order, code first and then password, and the first failure stops the
        // submit.
        val codeInput = VerifyCodeInput(findViewById(R.id.codeEditText))
        val passwordInput = PasswordInput(
            findViewById(R.id.passwordEditText),
            findViewById(R.id.passwordToggle)
        )
        // Sets the text appearance before the typeface is captured for later toggles.
        bindPasswordToggle()

        findViewById<Button>(R.id.resendButton).doOnClick { sendCode() }

        findViewById<Button>(R.id.submitButton).doOnClick {
            if (!codeInput.validate()) {
                return@doOnClick
            }
            if (!passwordInput.validate()) {
                return@doOnClick
            }

            // The code comes from the wrapper's value, while the password is read straight from
            // its EditText.
            changePassword(
                account = account,
                code = codeInput.value,
                newPass = passwordInput.editText.getValue()
            )
        }

        // Collection starts before the first sendCode, so the countdown that sendCode starts shows
        // up on the button. It stops with the lifecycle scope.
        viewModel.countDownSecFlow.onEach { updateCountDownView(it) }.launchIn(lifecycleScope)

        // Requests a code as soon as the views are ready, so this runs on every onCreate.
        sendCode()
    }

    private fun bindPasswordToggle() {
        val editText = findViewById<EditText>(R.id.passwordEditText)
        // The typeface is captured right after the appearance is applied. Toggling password
        // visibility can replace it, so the toggle puts this one back.
        TextViewCompat.setTextAppearance(editText, R.style.TextAppearance_LilithSDK_FormInput)
        val passwordEditTextTypeface = editText.typeface
        // Sets the icon to match the field's starting visibility before any tap.
        updateIcon()
        findViewById<ImageButton>(R.id.passwordToggle).setOnClickListener {
            findViewById<EditText>(R.id.passwordEditText).setPasswordVisible(!findViewById<EditText>(R.id.passwordEditText).isPasswordVisible())
            findViewById<EditText>(R.id.passwordEditText).typeface = passwordEditTextTypeface
            updateIcon()
        }
    }

    private fun updateIcon() {
        findViewById<ImageButton>(R.id.passwordToggle).setImageResource(
            if (findViewById<EditText>(R.id.passwordEditText).isPasswordVisible()) R.drawable.lilith_sdk_icon_password_visible
            else R.drawable.lilith_sdk_icon_password_invisible
        )
    }

    /**
     * Zero or negative re-enables the button with the resend label. For example, 45 disables it
     * and shows DateFormatter.formatSeconds(45).
     */
    private fun updateCountDownView(sec: Int) {
        val resendButton = findViewById<Button>(R.id.resendButton)
        if (sec <= 0) {
            resendButton.isEnabled = true
            resendButton.setText(R.string.lilith_sdk_resend)
        } else {
            resendButton.isEnabled = false
            resendButton.text = DateFormatter.formatSeconds(sec)
        }
    }

    /**
     * Returns the launched Job and shows loading around the request. On success the countdown
     * targets the server's end time.
     */
    private fun sendCode() = lifecycleScope.launch {
        try {
            val res = runLoading { accountService.sendCodeStatus(this@SetPasswordActivity, account) }
            // The countdown ends at res.endTime, SEND_CODE_INTERVAL_SEC after the send.
            viewModel.startCountDownUntil(res.endTime)
        } catch (e: Exception) {
            // Even on failure a countdown starts, using seconds that SendCodeErrorHelper derives
            // from the exception, so resend can stay locked after an error.
            SendCodeErrorHelper.showSendCodeError(this@SetPasswordActivity, e)
            viewModel.startCountDown(SendCodeErrorHelper.getCountDownSeconds(e))
        }
    }

    /**
     * Catches any Throwable, shows its tip as a toast and returns without logging in. Only a
     * request that completes leads to the success toast and the login.
     */
    private fun changePassword(account: String?,code:String,newPass:String) = lifecycleScope.launch {
        try {
            runLoading {
                accountService.changePasswordRequest(account, code, newPass, this@SetPasswordActivity, this@SetPasswordActivity)
            }
        } catch (e: Throwable) {
            Toasts.show(this@SetPasswordActivity, CommonErrorHelper.getErrorTips(this@SetPasswordActivity, e))
            return@launch
        }

        Toasts.show(this@SetPasswordActivity, R.string.lilith_sdk_new_pass_change_success)
        // Logs in with email parameters built from the same account and new password. Login's
        // success callback then notifies listeners and finishes all activities.
        login.login(
            EmailLoginParams().also {
                it.account = account
                it.password = newPass
            }
        )
    }

}

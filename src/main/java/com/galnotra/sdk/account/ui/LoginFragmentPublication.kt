/*
 * Builds a login screen that shows either a phone-and-verification-code form or an
 * email-and-password form, picking one with SDKConfig.isForeign() once the view exists. Both forms
 * live in one layout, and the branch not chosen is hidden with GONE. Each branch wraps its raw
 * views in input helpers that validate them, and sends credentials to the login object held by the
 * activity-scoped LoginViewModel. The shared submit button gets its click handling from whichever
 * branch ran. When the responsive configuration changes, sizes, paddings, margins and drawables
 * are re-resolved for the views of both forms.
 */
package com.galnotra.sdk.account.ui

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
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl
import com.galnotra.sdk.account.domestic.params.PhoneParams
import com.galnotra.sdk.account.ui.login.LoginByEmailAndPass
import com.galnotra.sdk.account.ui.view.EmailInput
import com.galnotra.sdk.account.ui.view.LoginAgreement
import com.galnotra.sdk.account.ui.view.PasswordInput
import com.galnotra.sdk.account.ui.view.PhoneInput
import com.galnotra.sdk.account.ui.view.VerifyCodeInput
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.ui.ResponsiveRefreshable
import com.galnotra.sdk.base.ui.ResponsiveResolver
import com.galnotra.sdk.base.ui.applyHintTextSize
import com.galnotra.sdk.base.ui.refreshBackground
import com.galnotra.sdk.base.ui.refreshButtonDrawable
import com.galnotra.sdk.base.ui.refreshHintTextSize
import com.galnotra.sdk.base.ui.refreshMarginEnd
import com.galnotra.sdk.base.ui.refreshMarginTop
import com.galnotra.sdk.base.ui.refreshPaddingHorizontal
import com.galnotra.sdk.base.ui.refreshPaddingVertical
import com.galnotra.sdk.base.ui.refreshTextSize
import com.galnotra.sdk.base.ui.view.EmailPopupTextView
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.base.ui.view.value
import com.galnotra.sdk.biz.account_ui.R

/**
 * 登录页：海外使用邮箱密码登录，国内使用手机号验证码登录
 */
class LoginFragmentPublication : Fragment(R.layout.lilith_sdk_login_publication), ResponsiveRefreshable,
    AndroidExtensions by AndroidExtensionsImpl() {
    /**
     * Scoped to the host activity, so it is shared with other fragments of that activity. Its
     * login may be null, and then neither branch starts a login.
     */
    private val viewModel: LoginViewModel by activityViewModels()

    companion object {
        private const val TAG = "PublicationLoginFragment"
    }

    /**
     * The branch has to run here and not earlier, because both setup methods call requireView(),
     * which throws before the view is created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (SDKConfig.isForeign()) {
            setupViewsAbroad()
        }else{
            setupViewsDomestic()
        }
        // Hint sizes are applied to all four fields whichever branch ran, so every one of these
        // ids has to exist in the layout, even inside the hidden group.
        applyHintTextSize(requireView().findViewById(R.id.phoneEditText), R.dimen.lilith_sdk_profile_mobile_font_size_md)
        applyHintTextSize(requireView().findViewById(R.id.verifyCodeEditText), R.dimen.lilith_sdk_profile_mobile_font_size_md)
        applyHintTextSize(requireView().findViewById(R.id.emailEditText), R.dimen.lilith_sdk_profile_mobile_font_size_md)
        applyHintTextSize(requireView().findViewById(R.id.passwordEditText), R.dimen.lilith_sdk_profile_mobile_font_size_md)
    }

    /**
     * Returns at once when the view isn't created or was already destroyed. It then re-applies
     * resources through a resolver built for newConfig, and it does so for both groups, the hidden
     * one too.
     */
    override fun onResponsiveConfigChanged(newConfig: Configuration) {
        val view = view ?: return
        val resolver = ResponsiveResolver(view.context, newConfig)

        refreshBackground(view.findViewById<ConstraintLayout>(R.id.phoneInputLayout), R.drawable.lilith_sdk_login_input_bg, resolver)
        // The two dimens give the sides different sizes, xxl and xs. The verification code field
        // further down uses xxl for both, and it has no clear button sitting next to it.
        refreshPaddingHorizontal(view.findViewById<ConstraintLayout>(R.id.phoneInputLayout), R.dimen.lilith_sdk_profile_mobile_space_xxl, R.dimen.lilith_sdk_profile_mobile_space_xs, resolver)
        refreshPaddingVertical(view.findViewById<ConstraintLayout>(R.id.phoneInputLayout), R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        refreshTextSize(view.findViewById<EditText>(R.id.phoneEditText), R.dimen.lilith_sdk_profile_mobile_font_size_lg, resolver)
        refreshHintTextSize(view.findViewById<EditText>(R.id.phoneEditText), R.dimen.lilith_sdk_profile_mobile_font_size_md, resolver)
        refreshMarginTop(view.findViewById<EditText>(R.id.verifyCodeEditText), R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        refreshBackground(view.findViewById<EditText>(R.id.verifyCodeEditText), R.drawable.lilith_sdk_login_input_bg, resolver)
        refreshPaddingHorizontal(view.findViewById<EditText>(R.id.verifyCodeEditText), R.dimen.lilith_sdk_profile_mobile_space_xxl, R.dimen.lilith_sdk_profile_mobile_space_xxl, resolver)
        refreshPaddingVertical(view.findViewById<EditText>(R.id.verifyCodeEditText), R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        refreshTextSize(view.findViewById<EditText>(R.id.verifyCodeEditText), R.dimen.lilith_sdk_profile_mobile_font_size_lg, resolver)
        refreshHintTextSize(view.findViewById<EditText>(R.id.verifyCodeEditText), R.dimen.lilith_sdk_profile_mobile_font_size_md, resolver)

        refreshBackground(view.findViewById<ConstraintLayout>(R.id.emailInputLayout), R.drawable.lilith_sdk_login_input_bg, resolver)
        refreshPaddingHorizontal(view.findViewById<ConstraintLayout>(R.id.emailInputLayout), R.dimen.lilith_sdk_profile_mobile_space_xxl, R.dimen.lilith_sdk_profile_mobile_space_xs, resolver)
        refreshPaddingVertical(view.findViewById<ConstraintLayout>(R.id.emailInputLayout), R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        refreshTextSize(view.findViewById<EmailPopupTextView>(R.id.emailEditText), R.dimen.lilith_sdk_profile_mobile_font_size_lg, resolver)
        refreshHintTextSize(view.findViewById<EmailPopupTextView>(R.id.emailEditText), R.dimen.lilith_sdk_profile_mobile_font_size_md, resolver)
        refreshMarginTop(view.findViewById<ConstraintLayout>(R.id.passwordInputLayout), R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        refreshBackground(view.findViewById<ConstraintLayout>(R.id.passwordInputLayout), R.drawable.lilith_sdk_login_input_bg, resolver)
        refreshPaddingHorizontal(view.findViewById<ConstraintLayout>(R.id.passwordInputLayout), R.dimen.lilith_sdk_profile_mobile_space_xxl, R.dimen.lilith_sdk_profile_mobile_space_xs, resolver)
        refreshPaddingVertical(view.findViewById<ConstraintLayout>(R.id.passwordInputLayout), R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        refreshTextSize(view.findViewById<EditText>(R.id.passwordEditText), R.dimen.lilith_sdk_profile_mobile_font_size_lg, resolver)
        refreshHintTextSize(view.findViewById<EditText>(R.id.passwordEditText), R.dimen.lilith_sdk_profile_mobile_font_size_md, resolver)

        // The agreement row, its checkbox and its text come next. After them is submitCodeButton,
        // the single submit button that both login forms use.
        refreshMarginTop(view.findViewById<LinearLayout>(R.id.llAgreement), R.dimen.lilith_sdk_profile_mobile_space_xs, resolver)
        refreshMarginEnd(view.findViewById<CheckBox>(R.id.agreementCheckBox), R.dimen.lilith_sdk_profile_mobile_space_2xs, resolver)
        refreshButtonDrawable(view.findViewById<CheckBox>(R.id.agreementCheckBox), R.drawable.lilith_sdk_checkbox, resolver)
        refreshTextSize(view.findViewById<TextView>(R.id.agreementText), R.dimen.lilith_sdk_profile_mobile_font_size_base, resolver)
        refreshMarginTop(view.findViewById<Button>(R.id.submitCodeButton), R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        refreshPaddingVertical(view.findViewById<Button>(R.id.submitCodeButton), R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        refreshBackground(view.findViewById<Button>(R.id.submitCodeButton), R.drawable.lilith_sdk_login_btn_primary, resolver)
        refreshTextSize(view.findViewById<Button>(R.id.submitCodeButton), R.dimen.lilith_sdk_profile_mobile_font_size_md, resolver)
    }

    /**
     * The phone-and-code branch. The helpers made here are captured by the submit click lambda, so
     * they live as long as that listener.
     */
    private fun setupViewsDomestic() {
        val phoneInput = PhoneInput(
            requireView().findViewById(R.id.phoneEditText),
            requireView().findViewById(R.id.phoneClearButton)
        )
        val verifyCodeInput = VerifyCodeInput(requireView().findViewById(R.id.verifyCodeEditText))
        val agreement = LoginAgreement(
            requireView().findViewById(R.id.agreementCheckBox),
            requireView().findViewById(R.id.agreementText)
        )

        // These hint strings are set in code, so they override any hint the layout defines for
        // these fields.
        requireView().findViewById<EditText>(R.id.phoneEditText).hint = "请输入手机号码"
        requireView().findViewById<EditText>(R.id.verifyCodeEditText).hint = "请输入验证码"
        // Shows the agreement row and hides the overseas group, which leaves only the phone form
        // visible.
        requireView().findViewById<LinearLayout>(R.id.llAgreement).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.llAbroad).visibility = View.GONE
        // 点击整个协议区域时切换勾选状态
        requireView().findViewById<LinearLayout>(R.id.llAgreement).doOnClick {
            requireView().findViewById<CheckBox>(R.id.agreementCheckBox).performClick()
        }
        // Makes the row itself not focusable.
        requireView().findViewById<LinearLayout>(R.id.llAgreement).isFocusable = false

        // Checks run in order: the phone number first, then the code. The first one that fails
        // ends the click, so the code is not checked while the phone number is invalid.
        requireView().findViewById<Button>(R.id.submitCodeButton).doOnClick {
            if (!phoneInput.validate()) {
                return@doOnClick
            }
            if (!verifyCodeInput.validate()) {
                return@doOnClick
            }

            // The login call is passed as a block to ensureAgreementChecked, which decides whether
            // it runs. All spaces are removed from the phone number, so "138 0013 8000" is sent as
            // "13800138000". If viewModel.login is null, the safe call does nothing.
            agreement.ensureAgreementChecked {
                viewModel.login?.login(
                    PhoneParams(
                        phoneInput.editText.value.replace(" ", ""),
                        verifyCodeInput.value
                    )
                )
            }
        }
    }

    /**
     * The email-and-password branch. It wires no click handler of its own and leaves handling of
     * the submit button to LoginByEmailAndPass.
     */
    private fun setupViewsAbroad() {
        val emailInput = EmailInput(
            requireView().findViewById(R.id.emailEditText),
            requireView().findViewById(R.id.clearButton)
        )
        val passwordInput = PasswordInput(
            requireView().findViewById(R.id.passwordEditText),
            requireView().findViewById(R.id.passwordToggle)
        )

        // Hides only the domestic group. The agreement row is not touched in this branch.
        requireView().findViewById<LinearLayout>(R.id.llDomestic).visibility = View.GONE

        // If login is null, LoginByEmailAndPass is never built, and the submit button gets no
        // handler from this branch. The object it creates is not stored here.
        viewModel.login?.apply {
            LoginByEmailAndPass(
                this,
                emailInput,
                passwordInput,
                requireView().findViewById(R.id.submitCodeButton)
            )
        }

    }
}

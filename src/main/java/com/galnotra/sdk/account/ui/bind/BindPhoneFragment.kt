/*
 * Shows a phone-binding form inside a modal panel. It reads an optional scene, description and
 * prefilled phone from the fragment arguments, then checks the entered number. If the number
 * passes, it opens a code verification modal that sends a code and passes the phone and entered
 * code to onVerify. Layout sizes are set through onResponsiveConfigChanged, called once after the
 * view is built and again whenever the host reports a configuration change. cleanInputText lets
 * the host clear the field and bring the keyboard back.
 */
package com.galnotra.sdk.account.ui.bind

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.ui.CodeVerifyModal
import com.galnotra.sdk.account.ui.sendCodeWithCache
import com.galnotra.sdk.account.ui.view.PhoneInput
import com.galnotra.sdk.base.spi.inject
import com.galnotra.sdk.base.ui.modalDialogWidthPx
import com.galnotra.sdk.base.ui.applyHintTextSize
import com.galnotra.sdk.base.ui.refreshBackground
import com.galnotra.sdk.base.ui.refreshHintTextSize
import com.galnotra.sdk.base.ui.refreshMarginBottom
import com.galnotra.sdk.base.ui.refreshMarginTop
import com.galnotra.sdk.base.ui.refreshModalPanelChrome
import com.galnotra.sdk.base.ui.refreshPaddingHorizontal
import com.galnotra.sdk.base.ui.refreshPaddingVertical
import com.galnotra.sdk.base.ui.refreshTextSize
import com.galnotra.sdk.base.ui.ResponsiveRefreshable
import com.galnotra.sdk.base.ui.ResponsiveResolver
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.base.ui.view.getValue
import com.galnotra.sdk.base.ui.view.showSoftInput
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType
import com.galnotra.sdk.common.util.FormatValidator
import kotlinx.android.synthetic.main.lilith_sdk_domestic_bind_phone.*
import kotlinx.android.synthetic.main.lilith_sdk_phone_input.*

internal class BindPhoneFragment : Fragment(
    R.layout.lilith_sdk_domestic_bind_phone
),
    ResponsiveRefreshable,
    AndroidExtensions by AndroidExtensionsImpl() {
    // Resolved through inject; its only use here is as the sender passed to sendCodeWithCache.
    private val mAccountService: AccountService by inject()
    // The host must set this before the user enters a code; if it is still null at that point, the
    // entered code is silently dropped.
    internal var onVerify: ((phone: String, code: String) -> Unit)? = null
    // Defaults to BIND; onCreate replaces it from the "scene" argument and falls back to BIND when
    // fromString returns null.
    private var mSendCodeScene: SendCodeScene = SendCodeScene.BIND

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read in onCreate, before any view exists, so the scene is fixed before a submit click
        // can send a code.
        arguments?.getString("scene")?.let { sceneName ->
            mSendCodeScene = SendCodeScene.fromString(sceneName) ?: SendCodeScene.BIND
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        descriptionText.text = arguments?.getString("description")
        // An absent, empty or whitespace-only description hides the view entirely, so its margins
        // take no space.
        descriptionText.visibility = if (descriptionText.text.isNullOrBlank()) View.GONE else View.VISIBLE

        val phoneInput = PhoneInput(phoneEditText, clearButton)

        submitButton.doOnClick {
            if (!phoneInput.validate()) {
                return@doOnClick
            }
            // Spaces are removed before the format check, so input typed as "138 0000 0000" is
            // checked and sent as "13800000000".
            showCodeVerification(phoneInput.editText.getValue().replace(" ", ""))
        }

        // The prefill is applied after the click listener is set and is not validated here; the
        // user still has to press submit.
        arguments?.getString("phone")?.let { phone ->
            phoneEditText.setText(phone)
        }

        phoneEditText.applyHintTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md)
        phoneEditText.showSoftInput()
        // Applies the responsive sizes for the starting configuration, because no change event
        // comes before the first layout.
        onResponsiveConfigChanged(resources.configuration)
    }

    override fun onResponsiveConfigChanged(newConfig: Configuration) {
        // Returns early when there is no view yet or it has been destroyed, so the host can call
        // this at any point in the lifecycle.
        val v = view ?: return
        val resolver = ResponsiveResolver(
            v.context,
            newConfig
        )
        // Caps the panel width through matchConstraintMaxWidth; the cast requires the panel's
        // parent to be a ConstraintLayout.
        modalPanel.layoutParams = (modalPanel.layoutParams as ConstraintLayout.LayoutParams).apply {
            matchConstraintMaxWidth = modalDialogWidthPx(newConfig)
        }
        modalPanel.refreshModalPanelChrome(
            R.drawable.lilith_sdk_modal_bg,
            resolver,
        )
        titleBar.refreshPaddingVertical(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        descriptionText.refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_xs, resolver)
        descriptionText.refreshMarginBottom(R.dimen.lilith_sdk_profile_mobile_space_md, resolver)
        descriptionText.refreshTextSize(R.dimen.lilith_sdk_font_size_body_secondary, resolver)
        phoneInputLayout.refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        phoneInputLayout.refreshBackground(R.drawable.lilith_sdk_login_input_bg, resolver)
        phoneInputLayout.refreshPaddingHorizontal(
            R.dimen.lilith_sdk_profile_mobile_space_xxl,
            R.dimen.lilith_sdk_profile_mobile_space_xs,
            resolver,
        )
        phoneInputLayout.refreshPaddingVertical(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        phoneEditText.refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_lg, resolver)
        phoneEditText.refreshHintTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md, resolver)
        submitButton.refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_md, resolver)
        submitButton.refreshPaddingVertical(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        submitButton.refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md, resolver)
    }

    internal fun cleanInputText() {
        phoneEditText.setText(null)
        phoneEditText.showSoftInput()
    }

    private fun showCodeVerification(phone: String) {
        // An invalid number shows a toast, but only while the fragment is attached to an activity,
        // and never opens the modal.
        if (!FormatValidator.checkPhoneNumValid(phone)) {
            activity?.let { Toasts.show(it, "手机号格式不正确, 请重新输入") }
            return
        }
        // The modal displays the number with a +86 prefix, while both the send lambda and onVerify
        // receive the bare digits; the modal decides when the send lambda runs.
        CodeVerifyModal(
            "+86 $phone",
            { sendCodeWithCache(mAccountService, phone, SendCodeType.PHONE, mSendCodeScene) },
        ) { code ->
            onVerify?.invoke(phone, code)
        }
            .show(parentFragmentManager, "CodeVerifyModal")
    }
}

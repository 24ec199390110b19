/*
 * Shows a modal that asks for an email, prefilled from the "account" intent extra, and on confirm
 * passes the validated text to the set-password flow. onCreate inflates the input view, wraps it
 * in an EmailInput for validation, and places it in an AlertController. The lazy responsive
 * controller then reapplies background, padding and text sizes to the alert and the input whenever
 * its resolver refreshes. Its refresh lambda reads the lateinit fields, so it is first touched
 * only at the end of onCreate, after they are assigned.
 */
package com.galnotra.sdk.account.ui

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsBase
import com.kanyun.kace.AndroidExtensionsImpl
import com.galnotra.sdk.account.ui.view.EmailInput
import com.galnotra.sdk.base.ui.AlertController
import com.galnotra.sdk.base.ui.ModalActivity
import com.galnotra.sdk.base.ui.ResponsiveModalController
import com.galnotra.sdk.base.ui.applyHintTextSize
import com.galnotra.sdk.base.ui.refreshBackground
import com.galnotra.sdk.base.ui.refreshHintTextSize
import com.galnotra.sdk.base.ui.refreshPaddingHorizontal
import com.galnotra.sdk.base.ui.refreshPaddingVertical
import com.galnotra.sdk.base.ui.refreshTextSize
import com.galnotra.sdk.base.ui.view.showSoftInputOnAttach
import com.galnotra.sdk.base.ui.view.value
import com.galnotra.sdk.biz.account_ui.R

/**
 * ForgetPassword 页面
 */
internal class ForgetPasswordActivity : ModalActivity(), AndroidExtensions {

    private lateinit var emailInputView: View
    private lateinit var emailEditText: EditText
    private lateinit var alertController: AlertController

    /**
     * Created on first use, at the end of onCreate; if onRefresh ran before alertController and
     * the input views were assigned, reading those lateinit fields would throw.
     */
    private val responsive by lazy {
        ResponsiveModalController(
            host = this,
            dialogPanel = findViewById(R.id.modalPanel),
            onRefresh = { resolver ->
                alertController.refreshResponsive(resolver)
                emailInputView.refreshBackground(R.drawable.lilith_sdk_login_input_bg, resolver)
                emailInputView.refreshPaddingHorizontal(
                    R.dimen.lilith_sdk_profile_mobile_space_xxl,
                    R.dimen.lilith_sdk_profile_mobile_space_xs,
                    resolver
                )
                emailInputView.refreshPaddingVertical(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
                emailEditText.refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_lg, resolver)
                emailEditText.refreshHintTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md, resolver)
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // A missing extra yields an empty field instead of null text.
        val account = intent.getStringExtra("account") ?: ""
        emailInputView = View.inflate(this, R.layout.lilith_sdk_email_input, null)
        emailEditText = emailInputView.findViewById(R.id.emailEditText)
        val clearButton = emailInputView.findViewById<View>(R.id.clearButton)
        // The EditText and clear button are handed over together; validate() on this object alone
        // decides whether the next step may run.
        val emailInput = EmailInput(emailEditText, clearButton)
        emailEditText.setText(account)
        emailEditText.applyHintTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md)
        emailEditText.showSoftInputOnAttach()

        alertController = AlertController(this).apply {
            dismissOnClick = false
            setBackButton(true)
            setTitle(R.string.lilith_sdk_new_forget_pass)
            setView(emailInputView)
            // An invalid email returns early and nothing happens; a valid one opens set-password
            // in forget-password mode with a back button.
            setPositiveButton(R.string.lilith_sdk_new_next) { _, _ ->
                if (!emailInput.validate()) {
                    return@setPositiveButton
                }
                AccountNavigator.showSetPassword(
                    this@ForgetPasswordActivity,
                    emailInput.editText.value,
                    isForgetPassword = true,
                    showBack = true
                )
            }
        }
        // This is the first access to responsive, so the controller is built here with all fields
        // already set.
        responsive.applyInitialWidth()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Forwarded so the modal can recompute its size on rotation or window changes; this needs
        // the activity to receive configuration changes itself.
        responsive.onConfigChanged(newConfig)
    }

    /**
     * Cached view lookups are delegated to androidExtensionsImpl, which is initialised during
     * construction and so exists before any call.
     */
    override fun <T : View> findViewByIdCached(
        owner: AndroidExtensionsBase,
        viewId: Int,
        viewClass: Class<T>
    ): T {
        return androidExtensionsImpl.findViewByIdCached(owner, viewId, viewClass)
    }

    private val androidExtensionsImpl = AndroidExtensionsImpl()
}

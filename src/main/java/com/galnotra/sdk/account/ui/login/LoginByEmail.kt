/*
 * Two email login forms, each wired to its submit button when constructed. The password form goes
 * straight to Login.login with the address and password. The code form first opens a
 * CodeVerifyModal, which sends a code to the address and then logs in with the code typed into it.
 * Both forms hand the request to the same [login], which reports the outcome.
 */
package com.galnotra.sdk.account.ui.login

import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams
import com.galnotra.sdk.account.ui.CodeVerifyModal
import com.galnotra.sdk.account.ui.sendCodeWithCache
import com.galnotra.sdk.account.ui.view.EmailInput
import com.galnotra.sdk.account.ui.view.PasswordInput
import com.galnotra.sdk.base.spi.inject
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType

/**
 * Email and password login: [submitButton] checks both inputs, then logs in through [login].
 */
class LoginByEmailAndPass(
    private val login: Login,
    private val emailInput: EmailInput,
    private val passwordInput: PasswordInput,
    submitButton: Button,
) {
    init {
        submitButton.doOnClick {
            // The && short-circuits, so the password is validated only when the email passed. A
            // bad email therefore shows only the email error.
            if (emailInput.validate() && passwordInput.validate()) {
                login.login(EmailLoginParams().apply {
                    account = emailInput.value
                    password = passwordInput.value
                })
            }
        }
    }
}

/**
 * Email and code login: [submitButton] checks the email, then a code dialog sends a code to it and
 * logs in with the code typed there.
 */
class LoginByEmailAndCode(
    private val login: Login,
    private val emailInput: EmailInput,
    submitButton: Button,
) {
    private val accountService: AccountService by inject()

    init {
        submitButton.doOnClick {
            if (!emailInput.validate()) return@doOnClick
            // The address is captured at tap time, so the modal's send and its login use one value
            // even if the input is edited meanwhile.
            val email = emailInput.value
            CodeVerifyModal(email, {
                // The LOGIN scene keys the send cache apart from BIND sends to the same address. A
                // tap within SEND_CODE_INTERVAL_SEC of the last successful send reuses that send
                // with the seconds left, and sends nothing new.
                sendCodeWithCache(accountService, email, SendCodeType.EMAIL, SendCodeScene.LOGIN)
            }, { code ->
                login.login(EmailLoginParams().apply {
                    account = email
                    this.code = code
                })
            }).show((login.activity as FragmentActivity).supportFragmentManager, "CodeVerifyModal")
        }
    }
}

/*
 * Turns a tap on the submit button into an email bind. The address is checked first, then a
 * CodeVerifyModal opens on the bind activity and sends its code through sendCodeWithCache in the
 * BIND scene. The code the user types goes to Bind.bind, together with the address.
 */
package com.galnotra.sdk.account.ui.bind

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams
import com.galnotra.sdk.account.ui.CodeVerifyModal
import com.galnotra.sdk.account.ui.sendCodeWithCache
import com.galnotra.sdk.account.ui.view.EmailInput
import com.galnotra.sdk.base.spi.inject
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType

/**
 * Binds an email: the submit button checks the address, a code is sent to it, and the code the
 * user enters goes to [Bind] with the address.
 */
internal class BindEmail(
    private val bind: Bind,
    private val emailInput: EmailInput,
    submitButton: View,
) {
    private val accountService by inject<AccountService>()

    init {
        submitButton.doOnClick {
            if (!emailInput.validate()) return@doOnClick
            // Without a FragmentActivity there is no supportFragmentManager to show the modal on,
            // so the tap does nothing.
            val activity = bind.activity as? FragmentActivity ?: return@doOnClick
            // The address is read once per tap, so the sent code and the bind params name the same
            // address.
            val email = emailInput.value
            CodeVerifyModal(
                email,
                { sendCodeWithCache(accountService, email, SendCodeType.EMAIL, SendCodeScene.BIND) },
            ) { code ->
                bind.bind(EmailLoginParams().apply {
                    account = email
                    this.code = code
                })
            }.show(activity.supportFragmentManager, "CodeVerifyModal")
        }
    }
}

/*
 * Wraps a password EditText with a visibility toggle button and a validity check that shows a
 * toast for the first rule that fails.
 */
package com.galnotra.sdk.account.ui.view

import android.widget.EditText
import android.widget.ImageButton
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.base.ui.view.setPasswordToggle
import com.galnotra.sdk.base.ui.view.getValue
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.util.ParamsUtils

class PasswordInput(val editText: EditText, passwordToggle: ImageButton) {
    init {
        editText.setPasswordToggle(passwordToggle)
    }

    val value: String get() = editText.getValue()

    /**
     * Emptiness is checked before format, so an empty field gets the input prompt rather than the
     * format error; returns false at the first failure.
     */
    fun validate(): Boolean {
        val password = editText.getValue()
        val ctx = editText.context
        if (password.isEmpty()) {
            Toasts.show(ctx, R.string.lilith_sdk_new_input_pass)
            return false
        }
        if (!ParamsUtils.isValidPassword(password)) {
            Toasts.show(ctx, R.string.lilith_sdk_password_format_error)
            return false
        }
        return true
    }
}

/*
 * Wraps a verification-code EditText; validate only rejects an empty value, showing a prompt
 * toast, and checks no format.
 */
package com.galnotra.sdk.account.ui.view

import android.widget.EditText
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.base.ui.view.getValue
import com.galnotra.sdk.biz.account_ui.R

/** Verification code input + non-empty check. */
class VerifyCodeInput(val editText: EditText) {
    val value: String get() = editText.getValue()

    fun validate(): Boolean {
        val ctx = editText.context
        if (value.isEmpty()) {
            Toasts.show(ctx, R.string.lilith_sdk_new_input_verification_code)
            return false
        }
        return true
    }
}

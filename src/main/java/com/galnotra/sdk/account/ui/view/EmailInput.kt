/*
 * Wraps an email EditText and its clear button, exposing the current text and a validate step that
 * shows a toast for the first failed check and returns false, or returns true when the text is
 * non-empty and well formed.
 */
package com.galnotra.sdk.account.ui.view

import android.view.View
import android.widget.EditText
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.base.ui.view.value
import com.galnotra.sdk.base.ui.view.setClearButton
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.util.FormatValidator

class EmailInput(
    val editText: EditText,
    clearButton: View
) {

    init {
        editText.setClearButton(clearButton)
    }

    val value
        get() = editText.value

    fun validate(): Boolean {
        val s = editText.value
        val ctx = editText.context
        // Empty text stops here, so FormatValidator only ever sees non-empty input.
        if (s.isEmpty()) {
            Toasts.show(ctx, R.string.lilith_sdk_new_input_account)
            return false
        }
        if (!FormatValidator.checkEmailValid(s)) {
            Toasts.show(ctx, R.string.lilith_sdk_input_email_number_error)
            return false
        }
        return true
    }

}

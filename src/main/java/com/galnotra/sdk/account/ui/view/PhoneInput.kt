/*
 * Binds a phone EditText to a clear button and a formatting text watcher, and exposes the number
 * with its spaces removed for reading and validation.
 */
package com.galnotra.sdk.account.ui.view

import android.view.View
import android.widget.EditText
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.base.ui.view.setClearButton
import com.galnotra.sdk.base.ui.view.getValue
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.util.FormatValidator

/**
 * Phone number input (space-formatted) + format check.
 */
class PhoneInput(val editText: EditText, clearButton: View) {
    init {
        editText.setClearButton(clearButton)
        editText.addTextChangedListener(PhoneNumberFormatTextWatcher())
    }

    /**
     * Spaces shown for display are stripped, so a field showing "12 34" yields "1234"; validate
     * works on the same stripped string.
     */
    val value: String get() = editText.getValue().replace(" ", "")

    fun validate(): Boolean {
        val phone = editText.getValue().replace(" ", "")
        val ctx = editText.context
        if (phone.isEmpty()) {
            Toasts.show(ctx, R.string.lilith_sdk_err_empty_phone_number)
            return false
        }
        // Only the stripped digits reach FormatValidator.
        if (!FormatValidator.checkPhoneNumValid(phone)) {
            Toasts.show(ctx, R.string.lilith_sdk_err_invalid_phone_number)
            return false
        }
        return true
    }
}

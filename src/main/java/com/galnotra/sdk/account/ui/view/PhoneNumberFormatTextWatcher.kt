/*
 * Reformats the field after each edit. Spaces are removed, a space is put before the 4th and 8th
 * remaining characters, and the field is replaced only when the result differs. The formatting
 * flag stops the replacement from re-entering afterTextChanged.
 */
package com.galnotra.sdk.account.ui.view

import android.text.Editable
import android.text.TextWatcher

/**
 * Shows a mainland phone number in groups of 3-4-4 ("138 0013 8000"); [PhoneInput] strips the
 * spaces again when it reads the value.
 */
class PhoneNumberFormatTextWatcher : TextWatcher {
    private var formatting = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable) {
        if (formatting) return
        // Only spaces are removed, so other characters are kept and counted. For example,
        // "13800138000" becomes "138 0013 8000".
        val digits = s.filter { it != ' ' }
        val formatted = StringBuilder()
        digits.forEachIndexed { i, c ->
            if (i == 3 || i == 7) formatted.append(' ')
            formatted.append(c)
        }
        if (formatted.toString() != s.toString()) {
            formatting = true
            s.replace(0, s.length, formatted)
            formatting = false
        }
    }
}

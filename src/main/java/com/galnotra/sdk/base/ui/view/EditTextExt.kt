/*
 * Extension helpers for text fields: raising and hiding the soft keyboard, a clear button whose
 * visibility follows the text, a password toggle that swaps the input type variation and its icon,
 * and a trimmed read of the text. setClearButton adds a new text watcher on each call, while the
 * click listeners replace any earlier ones.
 */
package com.galnotra.sdk.base.ui.view

import android.graphics.Typeface
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.galnotra.sdk.base.ui.R

fun View.showSoftInput() {
    // Focus is requested first so the IME has a target; when no insets controller is found, the
    // show request is skipped.
    requestFocus()
    ViewCompat.getWindowInsetsController(this)?.show(WindowInsetsCompat.Type.ime())
}

fun View.hideSoftInput() {
    clearFocus()
    ViewCompat.getWindowInsetsController(this)?.hide(WindowInsetsCompat.Type.ime())
}

fun View.showSoftInputOnAttach() {
    // When already attached the keyboard is shown at once; otherwise a one-shot listener waits for
    // attachment.
    if (ViewCompat.isAttachedToWindow(this)) {
        showSoftInput()
    } else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Removed first so that later re-attachments do not raise the keyboard again.
                removeOnAttachStateChangeListener(this)
                showSoftInput()
            }

            override fun onViewDetachedFromWindow(v: View) {
            }
        })
    }
}

fun EditText.setClearButton(button: View) {
    button.apply {
        isFocusable = true
        setOnClickListener { setText("") }
    }
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun afterTextChanged(s: Editable?) {
            // INVISIBLE rather than GONE, so the button keeps its layout space while the text is
            // empty.
            button.visibility = if (s.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

    })
    // Sets the button's initial visibility to match the current text.
    button.visibility = if (text.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
}

/**
 * 密码是否可见
 */
fun EditText.isPasswordVisible(): Boolean {
    // Only the visible-password variation counts; other variations such as web password read as
    // hidden.
    val type = inputType and InputType.TYPE_MASK_VARIATION
    return type == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
}

/**
 * 设置密码是否可见
 */
fun EditText.setPasswordVisible(visible: Boolean) {
    val start = selectionStart
    val end = selectionEnd
    // Only the variation bits are swapped, and class and flags are kept: text class with password
    // variation 0x81 becomes 0x91 when made visible.
    inputType = if (visible) {
        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
    } else {
        InputType.TYPE_TEXT_VARIATION_PASSWORD
    } or (inputType and InputType.TYPE_MASK_VARIATION.inv())
    // Restores the selection read before the type change, so the caret and highlight stay put.
    setSelection(start, end)

    // 重新设置字体
    typeface = Typeface.DEFAULT_BOLD
}

/**
 * 让密码可以显示/隐藏
 */
fun EditText.setPasswordToggle(button: ImageButton) {
    // Bold is set up front so the font matches what setPasswordVisible applies after each toggle.
    typeface = Typeface.DEFAULT_BOLD

    button.updatePasswordToggleIcon(this)
    button.setOnClickListener {
        setPasswordVisible(!isPasswordVisible())
        button.updatePasswordToggleIcon(this)
    }
}

private fun ImageButton.updatePasswordToggleIcon(text: EditText) {
    setImageResource(
        if (text.isPasswordVisible()) R.drawable.lilith_sdk_icon_password_visible
        else R.drawable.lilith_sdk_icon_password_invisible
    )
}

/**
 * The text is trimmed, so a field holding only spaces yields an empty string.
 */
fun EditText.getValue() = (this.text?.toString() ?: "").trim()

/** The property form of getValue(), which callers use too. */
val EditText.value: String
    /**
     * Without this JVM name the getter would share the JVM signature of getValue() and clash with
     * it.
     */
    @JvmName("value") get() = getValue()

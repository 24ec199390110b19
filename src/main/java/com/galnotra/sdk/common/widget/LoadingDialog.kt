/*
 * A dialog whose content is built in code: a padded, centered column holding a spinner above a
 * line of text. It sits on a transparent, untitled window.
 */
package com.galnotra.sdk.common.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A spinner with an optional line of text; it can be cancelled with back only when cancelable.
 */
class LoadingDialog @JvmOverloads constructor(context: Context, cancelable: Boolean = false) : Dialog(context) {

    /**
     * Hidden at first, so a dialog given no text shows only the spinner.
     */
    private val textView = TextView(context).apply {
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        visibility = View.GONE
    }

    init {
        // Android requires window features to be requested before setContentView adds content, so
        // this must stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // 16 dp in pixels; for example, density 2.0 gives 32.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            addView(ProgressBar(context))
            addView(textView)
        }
        setContentView(content)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(cancelable)
        // Touching outside never cancels the dialog, even when it is cancelable.
        setCanceledOnTouchOutside(false)
    }

    /** Sets the text and shows it; empty text hides the line. */
    fun setText(text: String?) {
        textView.text = text
        textView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Unlike setText, this ignores the text, so it can show an empty line.
     */
    fun setTextVisibility(visibility: Int) {
        textView.visibility = visibility
    }
}

package com.galnotra.sdk.base.ui.view

import android.graphics.Color
import android.text.Selection
import android.text.Spannable
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.annotation.Px

/**
 * One movement method instance is shared by every TextView set up here.
 */
private val TOUCH_CLEARING_LINK_MOVEMENT = TouchClearingLinkMovementMethod()
/**
 * ARGB: alpha 0x66 (102/255, about 40%) over the blue, so the link text stays readable under the
 * highlight.
 */
private val LINK_SELECTION_HIGHLIGHT_COLOR = Color.parseColor("#660099FF")

/**
 * Configure a link-styled TextView to handle link navigation and selection.
 */
fun TextView.enableLinkNavigation() {
    // 1. Enable link clickability
    movementMethod = TOUCH_CLEARING_LINK_MOVEMENT
    // 2. Customize the link selection color (which is set on keyboard focus)
    applyLinkSelectionHighlight()
    // 3. Automatically select the link text when the link is focused
    selectSoleLinkOnFocus()
}

fun TextView.applyLinkSelectionHighlight() {
    // Use a muted selection color for links
    highlightColor = LINK_SELECTION_HIGHLIGHT_COLOR
}

private fun TextView.selectSoleLinkOnFocus() {
    setOnFocusChangeListener { _, hasFocus ->
        if (!hasFocus) return@setOnFocusChangeListener
        // Only Spannable text can carry a selection; plain String text is left alone.
        val spannable = text as? Spannable ?: return@setOnFocusChangeListener
        // Find the only link in the text
        val sole = spannable.getSpans(
            0,
            spannable.length,
            ClickableSpan::class.java
        ).singleOrNull() ?: return@setOnFocusChangeListener
        Selection.setSelection(
            spannable,
            spannable.getSpanStart(sole),
            spannable.getSpanEnd(sole)
        )
    }
}

/**
 * Set width & height for DrawableStart/Top/End/Bottom of this TextView.
 * NOTE: This won't work if [TextView.setCompoundDrawables] [TextView.setCompoundDrawablesRelative]
 * [TextView.setCompoundDrawablesWithIntrinsicBounds]
 * [TextView.setCompoundDrawablesRelativeWithIntrinsicBounds] is called after.
 *
 * @param [sizePx] icon size px.
 */
fun TextView.setCompoundDrawableSize(
    @Px sizePx: Int
) {
    // Order is start, top, end, bottom; empty slots stay null.
    val drawables = compoundDrawablesRelative

    drawables.forEach {
        // Bounds are square whatever the drawable's aspect ratio, e.g. 24 gives 24x24.
        it?.setBounds(0, 0, sizePx, sizePx)
    }

    // Setting the drawables again makes the TextView measure them with the new bounds.
    setCompoundDrawablesRelative(
        /* start */ drawables[0],
        /* top */ drawables[1],
        /* end */ drawables[2],
        /* bottom */ drawables[3]
    )
}

/*
 * Sets a divider's start and end margins so that it lines up horizontally with startRef's leading
 * edge and endRef's trailing edge inside row.
 */
package com.galnotra.sdk.account.ui.profile

import android.view.View
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams

internal class AlignDividerRunnable(
    private val doOnPreDrawView: View,
    private val row: View,
    private val startRef: View,
    private val endRef: View,
    private val divider: View,
) : Runnable {
    override fun run() {
        val rtl = row.layoutDirection == View.LAYOUT_DIRECTION_RTL
        // In right-to-left layouts start is the right side; for example, a row width of 400 with
        // startRef.right at 380 gives insetStart 20.
        val insetStart = if (rtl) row.width - startRef.right else startRef.left
        val insetEnd = if (rtl) endRef.left else row.width - endRef.right
        divider.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            marginStart = insetStart
            marginEnd = insetEnd
        }
    }
}

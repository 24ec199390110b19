/*
 * ScrollView that fades only its top edge and blocks D-pad up/down unless a focus target lies near
 * the visible area in that direction. executeKeyEvent consults hasReachableFocusTarget first;
 * without a reachable target the key is consumed and nothing scrolls.
 */
package com.galnotra.sdk.account.ui.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.FocusFinder
import android.view.KeyEvent
import android.view.View
import android.widget.ScrollView

class TopFadingScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {

    init {
        // The scroll view itself takes no focus, leaving focus to its children.
        isFocusable = false
    }

    override fun getBottomFadingEdgeStrength(): Float = 0f

    override fun executeKeyEvent(event: KeyEvent): Boolean {
        val direction = when {
            event.action == KeyEvent.ACTION_DOWN && !event.isAltPressed && event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN ->
                View.FOCUS_DOWN
            event.action == KeyEvent.ACTION_DOWN && !event.isAltPressed && event.keyCode == KeyEvent.KEYCODE_DPAD_UP ->
                View.FOCUS_UP
            else -> null
        }
        if (direction != null && !hasReachableFocusTarget(direction)) return true
        return super.executeKeyEvent(event)
    }

    private fun hasReachableFocusTarget(direction: Int): Boolean {
        val current = findFocus()?.takeIf { it !== this }
        val target = FocusFinder.getInstance().findNextFocus(this, current, direction) ?: return false
        val bounds = Rect().also {
            target.getDrawingRect(it)
            offsetDescendantRectToMyCoords(target, it)
        }
        val margin = maxScrollAmount
        // Reachable means within one max scroll amount of the visible window: height 800, scrollY
        // 1000, margin 400 rejects a target whose top is 2300, since 2300 - 400 > 1800.
        return !(bounds.bottom + margin < scrollY || bounds.top - margin > scrollY + height)
    }
}

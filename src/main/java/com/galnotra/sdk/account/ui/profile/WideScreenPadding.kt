/*
 * Layout helpers for the profile page. They centre content at a design width on wide windows, give
 * the left panel a fixed width capped at 45% of the available width, and turn system bar and
 * cutout insets into padding. centerContentOnWideScreen recomputes the side padding on every
 * layout change of the parent.
 */
package com.galnotra.sdk.account.ui.profile

import android.view.View
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import kotlin.math.max

/**
 * 把 UI 基准设计宽度的两侧 inset 补偿；大屏时强制按设计基准居中，避免布局直接拉满。
 * */
internal fun applyWideScreenSidePadding(
    content: View,
    width: Int,
    height: Int,
    basePaddingPx: Int = 0,
): Boolean {
    val d = content.resources.displayMetrics.density
    // The threshold is 600dp; at density 3 the width must be at least 1800px.
    val isWide = width >= (600 * d).toInt()

    val sidePadding = if (isWide) {
        // At density 2 in landscape with width 2400, the base becomes 2160px and the padding
        // (2400-2160)/2 = 120. In portrait with width 1200, the base is 1500px, so the negative
        // result clamps to 0.
        val base = if (width >= height) 1080 else 750
        ((width - (base * d).toInt()) / 2).coerceAtLeast(0)
    } else {
        0
    }

    // basePaddingPx acts as a floor and applies even on narrow screens.
    val finalPadding = sidePadding.coerceAtLeast(basePaddingPx)
    // Skips setPadding when the left padding already matches, which keeps repeated calls from the
    // layout listener from touching the view.
    if (content.paddingLeft != finalPadding) {
        content.setPadding(finalPadding, content.paddingTop, finalPadding, content.paddingBottom)
    }
    // Reports whether the wide layout applied, so the caller can choose the panel size.
    return isWide
}

/**
 * 控制 profile 左侧卡片宽度：小屏较窄固定宽度，大屏较宽固定宽度，并按可用宽度的比例裁剪。
 */
internal fun applyLeftPanelWidthLimit(
    leftPanel: View,
    availableWidth: Int,
    isLargeScreen: Boolean,
) {
    val d = leftPanel.resources.displayMetrics.density
    // For a large screen at density 2, the width starts at 880px; with 1500 available, it is
    // capped at 675. An availableWidth of 0 or less skips the cap.
    val panelWidthPx =
        (if (isLargeScreen) 440 * d else 340 * d).toInt()
            .let {
                if (availableWidth > 0) {
                    it.coerceAtMost(availableWidth * 45 / 100)
                } else {
                    it
                }
            }

    // The cast requires a LinearLayout parent. Weight is forced to 0 so the fixed width is not
    // overridden by weight distribution.
    val lp = leftPanel.layoutParams as LinearLayout.LayoutParams
    if (lp.width != panelWidthPx || lp.weight != 0f) {
        lp.width = panelWidthPx
        lp.weight = 0f
        leftPanel.layoutParams = lp
    }
}

/**
 * 在父容器上监听尺寸变化，保持 content 几何居中
 */
internal fun View.centerContentOnWideScreen(content: View) {
    // Uses the parent's size with no base padding and ignores the returned wide flag.
    addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
        applyWideScreenSidePadding(content, v.width, v.height)
    }
}

/**
 * 把系统栏与刘海区域的 insets 转为该 view 的 padding；左右两侧与对侧的刘海安全区取较大值
 */
internal fun View.consumeSystemBarsAsPadding() {
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        val bars = insets.getInsets(
            WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
        )
        // Falls back to the root window insets when the dispatched insets carry no cutout.
        val cutout = insets.displayCutout
            ?: ViewCompat.getRootWindowInsets(v)?.displayCutout
        val cutoutLeft = cutout?.safeInsetLeft ?: 0
        val cutoutRight = cutout?.safeInsetRight ?: 0

        v.setPadding(
            max(bars.left, cutoutRight),
            bars.top,
            max(bars.right, cutoutLeft),
            bars.bottom,
        )
        // Returns the insets unconsumed, so child views still receive them.
        insets
    }
    // Requests a dispatch so the listener runs even if insets were applied before it was set.
    ViewCompat.requestApplyInsets(this)
}

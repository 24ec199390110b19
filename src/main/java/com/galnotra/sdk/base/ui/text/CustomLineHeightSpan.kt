package com.galnotra.sdk.base.ui.text

import android.graphics.Paint
import android.text.style.LineHeightSpan
import kotlin.math.roundToInt

/**
 * Gives the lines it covers the height [height] (px), keeping the ratio of ascent to descent; used
 * for spacer lines between paragraphs.
 */
class CustomLineHeightSpan(private val height: Int) : LineHeightSpan {
    override fun chooseHeight(
        text: CharSequence,
        start: Int,
        end: Int,
        spanstartv: Int,
        lineHeight: Int,
        fm: Paint.FontMetricsInt,
    ) {
        val current = fm.descent - fm.ascent
        if (current <= 0 || height <= 0) return
        fm.descent = (fm.descent * height.toFloat() / current).roundToInt()
        fm.ascent = fm.descent - height
    }
}

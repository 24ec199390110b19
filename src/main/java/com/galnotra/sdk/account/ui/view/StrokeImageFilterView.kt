/*
 * Draws an oval outline over the image after the normal ImageFilterView drawing, coloured from the
 * strokeColor attribute.
 */
package com.galnotra.sdk.account.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.constraintlayout.utils.widget.ImageFilterView
import com.galnotra.sdk.biz.account_ui.R

/**
 * ImageFilterView with a crisp outer stroke.
 */
class StrokeImageFilterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageFilterView(context, attrs) {

    /**
     * Half a dp rounded to the nearest pixel, at least 1: density 3 gives 1.5 + 0.5 = 2 px,
     * density 1 gives 1 px.
     */
    private val strokeWidthPx: Int = ((context.resources.displayMetrics.density * 0.5f) + 0.5f).toInt().coerceAtLeast(1)
    private val stroke = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        val ta = context.obtainStyledAttributes(attrs, R.styleable.StrokeImageFilterView)
        val color = ta.getColor(R.styleable.StrokeImageFilterView_strokeColor, Color.parseColor("#CCCCCC"))
        ta.recycle()

        setStroke(strokeWidthPx, color)
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // Bounds are reset on each draw so the oval follows size and padding, and drawing after
        // super puts it above the image.
        stroke.setBounds(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom)
        stroke.draw(canvas)
    }
}

/*
 * Wraps another drawable, draws it at its intrinsic size, and scales it uniformly by the larger of
 * the width and height ratios so it covers the bounds. The scale is computed whenever the bounds
 * change and is applied around the canvas origin, not the bounds' top-left. Alpha, color filter,
 * opacity, intrinsic size and state are delegated to the wrapped drawable.
 */
package com.galnotra.sdk.account.ui.view

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable

class CropFillDrawable(
    val drawable: Drawable,
) : Drawable() {
    private var scale = 1f

    override fun draw(canvas: Canvas) {
        val contentScale = scale
        // Restoring inside finally keeps the scale from leaking into later drawing, even if the
        // inner draw throws.
        val checkpoint = canvas.save()
        canvas.scale(contentScale, contentScale, 0f, 0f)
        try {
            drawable.draw(canvas)
        } finally {
            canvas.restoreToCount(checkpoint)
        }
    }

    override fun setAlpha(alpha: Int) {
        drawable.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        drawable.colorFilter = colorFilter
    }

    @Suppress("DEPRECATION")
    override fun getOpacity(): Int = drawable.opacity

    override fun getIntrinsicWidth(): Int = drawable.intrinsicWidth

    override fun getIntrinsicHeight(): Int = drawable.intrinsicHeight

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // If either size is empty or unknown, the wrapped drawable takes the bounds directly and
        // is drawn unscaled.
        if (
            bounds.width() <= 0 ||
            bounds.height() <= 0 ||
            drawable.intrinsicWidth <= 0 ||
            drawable.intrinsicHeight <= 0
        ) {
            drawable.bounds = bounds
            scale = 1f
            return
        }
        // Example: bounds of 200×100 and an intrinsic size of 50×50 give a scale of max(4, 2) = 4,
        // which draws 200×200, so the lower half lies past the bounds.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        scale = maxOf(
            bounds.width().toFloat() / drawable.bounds.width(),
            bounds.height().toFloat() / drawable.bounds.height(),
        )
    }

    override fun onStateChange(state: IntArray): Boolean = drawable.setState(state)
}

/*
 * Renders a fixed string as a Drawable. The constructor measures the text once, so the intrinsic
 * size is known before layout. draw paints the text with its top edge at the canvas origin. It
 * applies the alpha and color filter that were last set. The setters only store the value and
 * request a redraw.
 */
package com.galnotra.sdk.common.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class TextDrawable extends Drawable {
    private int mAlpha;
    private String mText;
    private Paint mPaint;
    private int mColor;
    private float mTextSize;
    private ColorFilter mFilter;
    private Paint.FontMetrics mFontMetrics;
    private float mWidth;
    private float mHeight;

    public TextDrawable(String text, float textSize, int color) {
        mText = text;
        mTextSize = textSize;
        mColor = color;
        mAlpha = 255;
        mPaint = new Paint();
        mPaint.setTextSize(mTextSize);
        mPaint.setColor(mColor);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mFontMetrics = mPaint.getFontMetrics();
        mWidth = mPaint.measureText(mText);
        // FontMetrics.top is negative (above the baseline) and bottom is positive, so their
        // difference covers the full glyph extent, not just the ascent.
        mHeight = mFontMetrics.bottom - mFontMetrics.top;
    }

    @Override
    public void draw(final Canvas canvas) {
        if (canvas == null) return;
        // Saving and restoring around the translate keeps the caller's canvas transform unchanged
        // after drawing.
        final int sc = canvas.save();
        // Translating by -top moves the baseline down so the tallest glyph starts at y=0; e.g. a
        // top of -30 puts the baseline at y=30.
        canvas.translate(0, -mFontMetrics.top);
        mPaint.setAlpha(mAlpha);
        mPaint.setColorFilter(mFilter);
        canvas.drawText(mText, 0, 0, mPaint);
        canvas.restoreToCount(sc);
    }

    @Override
    public void setAlpha(final int alpha) {
        this.mAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
        mFilter = colorFilter;
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public int getIntrinsicWidth() {
        // Rounds up so no glyph pixels are clipped; e.g. a measured width of 37.2 px reports 38.
        return (int) Math.ceil(mWidth);
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) Math.ceil(mHeight);
    }

    @Override
    public int getAlpha() {
        return mAlpha;
    }
}

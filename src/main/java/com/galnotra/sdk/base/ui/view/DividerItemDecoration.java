/*
 * Draws a divider drawable between adjacent visible RecyclerView children: horizontal bars for
 * VERTICAL and vertical bars for HORIZONTAL. onDraw picks the path from mOrientation, which
 * setOrientation validates. getItemOffsets is not overridden, so no space is reserved, and the
 * divider is painted over the last pixels of each child's decorated bounds before the children
 * draw.
 */
package com.galnotra.sdk.base.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表分割线
 */

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL   = 1;

    private             Drawable     mDivider;
    private final       Rect         mBounds = new Rect();
    private             int          mOrientation;

    /**
     * The orientation is checked before the drawable is loaded, so an invalid value throws without
     * touching resources.
     */
    public DividerItemDecoration(Context context, int orientation, int drawable) {
        setOrientation(orientation);
        Resources resources = context.getResources();
        mDivider = ResourcesCompat.getDrawable(resources, drawable, null);
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Nothing is drawn without a layout manager, or after setDrawable(null).
        if (parent.getLayoutManager() == null || mDivider == null) {
            return;
        }
        if (mOrientation == VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int left;
        final int right;
        // When the list clips to padding, dividers span only the padded width and are clipped out
        // of the top and bottom padding; otherwise they run the full width.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right, parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }
        final int childCount = parent.getChildCount();
        // Stops one short of the child count, so the last visible child gets no divider, and zero
        // or one visible child draws none.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            // Adding translationY keeps the divider with a child while it animates. Example:
            // decorated bottom 300, translationY 10.4 and intrinsic height 2 give bounds 308 to
            // 310.
            final int bottom = mBounds.bottom + Math.round(child.getTranslationY());
            final int top = bottom - mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
        canvas.restore();
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int top;
        final int bottom;
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            canvas.clipRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, mBounds);
            // Example: right edge 200, translationX -3.6 and intrinsic width 1 give a bar from 195
            // to 196.
            final int right = mBounds.right + Math.round(child.getTranslationX());
            final int left = right - mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
        canvas.restore();
    }

    public Drawable getDrawable(){
        return mDivider;
    }

    public void setDrawable(Drawable drawable){
        mDivider = drawable;
    }
}

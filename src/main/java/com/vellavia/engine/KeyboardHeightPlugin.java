/*
 * Tracks the soft keyboard's height in pixels for the game to poll. init registers a global layout
 * listener on the activity's decor view, which recomputes the covered height at each layout pass.
 * getKeyboardHeight returns the last value, which is 0 before the first pass.
 */
package com.vellavia.engine;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardHeightPlugin {
    private static Activity activity;

    private static View decorView;

    private static View contentView;

    private static float keyboardHeight;

    public static void init(Activity gameActivity) {
        activity = gameActivity;
        decorView = activity.getWindow().getDecorView();
        contentView = decorView.findViewById(android.R.id.content);
        final ViewTreeObserver observer = decorView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                int height = decorView.getRootView().getHeight();
                // Example: a root height of 2000 and a visible bottom of 1300 give 700. That is
                // above the 300 threshold, so 700 is stored. A 100-pixel navigation bar gives 100
                // and stores 0.
                int diff = height - r.bottom;
                // 被遮挡部分超过屏幕高度的 15% 时视为软键盘
                if (diff > height * 0.15) {
                    keyboardHeight = diff;
                } else {
                    keyboardHeight = 0;
                }
            }
        });
    }

    public static float getKeyboardHeight() {
        return keyboardHeight;
    }
}

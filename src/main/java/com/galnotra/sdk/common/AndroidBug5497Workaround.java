/*
 * Keeps the activity's content above the soft keyboard by changing the height of the first child
 * of android.R.id.content, and can restore that child to the first height it recorded. Below API
 * 30, a global layout listener compares the visible display frame with the root view height. From
 * API 30, an insets listener reads the IME inset, and it is triggered by content height changes
 * and by posted insets requests. Both paths write the child's FrameLayout.LayoutParams height and
 * call requestLayout only when the value differs. The package-private static helpers are pure
 * calculations that the API 30 path uses.
 */
package com.galnotra.sdk.common;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.galnotra.sdk.common.util.LLog;

/**
 * Workaround for the bug where the main UI does not resize in a fullscreen,
 * translucent activity when the keyboard appears.
 */
public class AndroidBug5497Workaround {
    private static final String TAG = "AndroidBug5497Workaround";
    /**
     * Integer.MIN_VALUE marks that no original height has been recorded. After the first recording
     * this field is never overwritten.
     */
    private int mOriginalLayoutHeight = Integer.MIN_VALUE;
    private View mChildOfContent;
    private FrameLayout mContent;
    private Activity mActivity;

    /**
     * Each call builds a new instance that registers its own listeners on the current content
     * child. Calling it twice for one activity therefore adds a second set of listeners.
     */
    public static AndroidBug5497Workaround assistActivity(Activity activity) {
        return new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        handleInputAreaHidden(activity);
    }

    /**
     * Below API 30 the visible display frame is used; from API 30 the IME insets are used.
     */
    private void handleInputAreaHidden(Activity activity) {
        updateOriginalViewHeight(activity);

        // If the content child was not found, no listeners are registered and this instance stays
        // inactive.
        if (mChildOfContent == null) {
            LLog.w(TAG, "handleInputAreaHidden: content view not ready, listener skipped");
            return;
        }

        // shouldRegisterGlobalLayoutListener is the negation of shouldUseContentImeAlgorithm, so
        // exactly one of the two paths is set up.
        if (shouldRegisterGlobalLayoutListener(Build.VERSION.SDK_INT)) {
            mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            try {
                                checkHeightDifference();
                            } catch (Exception e) {
                                LLog.e(TAG, "onGlobalLayout", e);
                            }
                        }
                    });
        }

        if (shouldUseContentImeAlgorithm(Build.VERSION.SDK_INT)) {
            mContent.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                // Only a change in the content's height triggers a new insets pass. Moves and
                // width-only changes are ignored.
                if ((bottom - top) == (oldBottom - oldTop)) return;
                requestApplyInsets();
            });

            ViewCompat.setOnApplyWindowInsetsListener(mChildOfContent, (v, insets) -> {
                try {
                    Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
                    int currentImeHeight = normalizeImeHeight(
                            insets.isVisible(WindowInsetsCompat.Type.ime()),
                            imeInsets.bottom
                    );
                    int targetHeight = applyAvailableHeight(currentImeHeight);
                    LLog.d(TAG, "currentImeHeight = " + currentImeHeight + ", targetHeight = " + targetHeight);
                } catch (Exception e) {
                    LLog.e(TAG, "onApplyWindowInsets", e);
                }
                // The insets are returned unchanged, so the child's own views still receive them.
                return insets;
            });
            // Asks for a first pass so the height is applied before any layout change occurs.
            requestApplyInsets();
        }
    }

    private void checkHeightDifference() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeight = r.bottom - r.top;

        // Example: a 2000 px root and a 1200 px visible frame differ by 800, which is above the
        // quarter threshold of 500. The target is then 2000 - 800 + status bar height. A
        // difference of 100 stays below 500 and keeps the full root height.
        int heightDiff = mChildOfContent.getRootView().getHeight() - usableHeight;
        boolean needCut = heightDiff > mChildOfContent.getRootView().getHeight() / 4;
        FrameLayout.LayoutParams changedParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        int targetHeight = needCut ? mChildOfContent.getRootView().getHeight() - heightDiff + getStatusBarHeight() : mChildOfContent.getRootView().getHeight();
        if (changedParams.height != targetHeight) {
            changedParams.height = targetHeight;
            mChildOfContent.requestLayout();
        }
    }

    public void updateOriginalViewHeight(Activity activity) {
        if (activity == null) {
            return;
        }
        this.mActivity = activity;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        View childOfContent = content != null ? content.getChildAt(0) : null;

        if (childOfContent == null) {
            LLog.w(TAG, "updateOriginalViewHeight: content child not ready, skip");
            return;
        }

        // The later casts to FrameLayout.LayoutParams depend on this check, and a child with other
        // params is never stored.
        if (!(childOfContent.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            LLog.w(TAG, "updateOriginalViewHeight: unexpected LayoutParams, skip");
            return;
        }

        mContent = content;
        mChildOfContent = childOfContent;
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        // Only the first successful call records the height, so later calls restore that value and
        // not a height already shrunk for the keyboard.
        if (mOriginalLayoutHeight == Integer.MIN_VALUE) {
            mOriginalLayoutHeight = frameLayoutParams.height;
        }
        if (frameLayoutParams.height != mOriginalLayoutHeight) {
            frameLayoutParams.height = mOriginalLayoutHeight;
            mChildOfContent.requestLayout();
        }

        if (shouldUseContentImeAlgorithm(Build.VERSION.SDK_INT)) {
            requestApplyInsets();
        }
    }

    private void requestApplyInsets() {
        final View child = mChildOfContent;
        if (child == null) {
            return;
        }
        // The request is posted to the view's queue and is dropped if mChildOfContent was replaced
        // in the meantime.
        child.post(() -> {
            if (child == mChildOfContent) {
                ViewCompat.requestApplyInsets(child);
            }
        });
    }

    private int applyAvailableHeight(int currentImeHeight) {
        int currentWindowHeight = getCurrentWindowHeight();
        int shrinkHeight = calculateTargetHeightFromWindow(
                currentWindowHeight,
                mContent != null ? mContent.getHeight() : 0,
                currentImeHeight
        );
        // A result of zero occurs when neither the window height nor the content height is known.
        // In that case the layout params are left untouched.
        if (shrinkHeight <= 0) {
            return shrinkHeight;
        }

        FrameLayout.LayoutParams changedParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        if (changedParams.height != shrinkHeight) {
            changedParams.height = shrinkHeight;
            mChildOfContent.requestLayout();
        }
        return shrinkHeight;
    }

    private int getCurrentWindowHeight() {
        int windowManagerHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (mActivity != null) {
                try {
                    windowManagerHeight = mActivity.getWindowManager()
                            .getCurrentWindowMetrics()
                            .getBounds()
                            .height();
                } catch (Exception e) {
                    LLog.e(TAG, "getCurrentWindowHeight", e);
                }
            }
        }

        int rootHeight = 0;
        if (mChildOfContent != null) {
            rootHeight = mChildOfContent.getRootView().getHeight();
        }

        int contentHeight = 0;
        if (mContent != null) {
            contentHeight = mContent.getHeight();
        }
        return resolveWindowHeight(rootHeight, windowManagerHeight, contentHeight);
    }

    /**
     * Picks the first positive height in this order: root view, window metrics, content. A
     * negative content height gives 0. Example: root 0 and window 2400 returns 2400.
     */
    static int resolveWindowHeight(int rootHeight, int windowManagerHeight, int contentHeight) {
        if (rootHeight > 0) return rootHeight;
        if (windowManagerHeight > 0) return windowManagerHeight;
        return Math.max(0, contentHeight);
    }

    /**
     * A hidden IME counts as height 0 even if a bottom inset is reported, and a negative inset is
     * clamped to 0.
     */
    static int normalizeImeHeight(boolean imeVisible, int imeBottomInset) {
        return imeVisible ? Math.max(0, imeBottomInset) : 0;
    }

    static boolean shouldRegisterGlobalLayoutListener(int sdkInt) {
        return !shouldUseContentImeAlgorithm(sdkInt);
    }

    /**
     * The window height falls back to the content height. The IME height is then subtracted with a
     * floor of 0, and the result never exceeds the content height. Example: window 2400, content
     * 2300 and IME 900 give min(2300, 1500) = 1500; with IME 0 the result is 2300.
     */
    static int calculateTargetHeightFromWindow(int currentWindowHeight, int contentHeight, int imeHeight) {
        int safeWindowHeight = currentWindowHeight > 0 ? currentWindowHeight : Math.max(0, contentHeight);
        int targetByIme = Math.max(0, safeWindowHeight - Math.max(0, imeHeight));
        int safeBaseHeight = contentHeight > 0 ? contentHeight : safeWindowHeight;
        return Math.min(safeBaseHeight, targetByIme);
    }

    private int getStatusBarHeight() {
        int result = 0;
        Resources system = Resources.getSystem();
        // getIdentifier returns 0 when the dimension does not exist, which leaves the result at 0.
        int resourceStatus = system.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceStatus > 0) {
            result = system.getDimensionPixelSize(resourceStatus);
        }

        return result;
    }

    /**
     * Build.VERSION_CODES.R is API 30, the level where the insets path replaces the global layout
     * listener.
     */
    static boolean shouldUseContentImeAlgorithm(int sdkInt) {
        return sdkInt >= Build.VERSION_CODES.R;
    }
}

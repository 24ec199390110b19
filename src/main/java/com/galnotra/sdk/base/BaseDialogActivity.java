package com.galnotra.sdk.base;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * An SDK activity shown as a panel over the window: the content view (mRootView) sits centred in
 * the window with the size of getDialogLayoutParams(), or fills it when getIsFullScreen().
 */
public class BaseDialogActivity extends BaseActivity {

    /** The content view set last; null before setContentView. */
    protected View mRootView;

    protected ViewGroup.LayoutParams getDialogLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
    }

    public boolean getIsFullScreen() {
        return false;
    }

    /** Whether the status bar is hidden over the panel: so for a full-screen one. */
    public boolean isHideSystemUI() {
        return getIsFullScreen();
    }

    @Override
    public void setContentView(int layoutResID) {
        setRootView(getLayoutInflater().inflate(layoutResID, new FrameLayout(this), false), null);
    }

    @Override
    public void setContentView(View view) {
        setRootView(view, null);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        setRootView(view, params);
    }

    private void setRootView(View view, ViewGroup.LayoutParams params) {
        ViewGroup.LayoutParams lp = params;
        if (lp == null) {
            lp = getIsFullScreen()
                    ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    : getDialogLayoutParams();
        }
        FrameLayout.LayoutParams frameLp = lp instanceof FrameLayout.LayoutParams
                ? (FrameLayout.LayoutParams) lp : new FrameLayout.LayoutParams(lp);
        mRootView = view;
        super.setContentView(view, frameLp);
    }

    /** Margins of the panel in the window, e.g. to keep clear of a title or a notch. */
    public void setContentViewMargin(Rect rect) {
        if (mRootView == null || rect == null
                || !(mRootView.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRootView.getLayoutParams();
        lp.setMargins(rect.left, rect.top, rect.right, rect.bottom);
        mRootView.setLayoutParams(lp);
    }

    /** The colour around the panel. */
    public void setBackgroundColor(int backgroundColor) {
        getWindow().getDecorView().setBackgroundColor(backgroundColor);
    }
}

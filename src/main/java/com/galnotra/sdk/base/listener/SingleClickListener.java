/*
 * Wraps a click listener so that a click arriving within the interval of the previous one (500 ms
 * by default) is dropped instead of forwarded.
 */
package com.galnotra.sdk.base.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * 拦截点击事件的监听
 * <p/>
 * 防抖.
 */
public class SingleClickListener implements View.OnClickListener {

    private View.OnClickListener mListener;

    private long mClickInterval;

    private long mLastClick = 0L;

    public SingleClickListener(View.OnClickListener listener) {
        this(listener, 500L);
    }

    public SingleClickListener(View.OnClickListener listener, long interval) {
        this.mListener = listener;
        this.mClickInterval = interval;
    }

    @Override
    public void onClick(View view) {
        long curTime = SystemClock.elapsedRealtime();
        // Every click, forwarded or not, resets mLastClick, so steady tapping stays dropped: with
        // 500 ms, clicks at 1000, 1300 and 1900 forward the first and third.
        if (curTime - this.mLastClick > mClickInterval) {
            if (mListener != null) {
                mListener.onClick(view);
            }
        }
        mLastClick = curTime;
    }
}

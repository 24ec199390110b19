/*
 * Debounces adapter item clicks in the same way, with a 1000 ms default: an item click within the
 * interval of the last one is not passed to the wrapped listener.
 */
package com.galnotra.sdk.base.listener;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

/**
 * 拦截adapter item点击事件的监听
 * <p>
 * 防连点.
 */
public class SingleItemClickListener implements AdapterView.OnItemClickListener {
    private AdapterView.OnItemClickListener mListener;
    private long mClickInterval;
    private long mLastClick = 0L;

    public SingleItemClickListener(AdapterView.OnItemClickListener listener) {
        this(listener, 1000L);
    }

    public SingleItemClickListener(AdapterView.OnItemClickListener listener, long interval) {
        this.mListener = listener;
        this.mClickInterval = interval;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        long curTime = SystemClock.elapsedRealtime();
        // The gap must be strictly greater than the interval, so with 1000 ms a click exactly 1000
        // ms after the last one is dropped.
        if (curTime - this.mLastClick > mClickInterval) {
            if (mListener != null) {
                mListener.onItemClick(adapterView, view, position, id);
            }
        }
        // Updated even when the click is dropped, so the interval counts from the latest tap, not
        // the latest forwarded one.
        mLastClick = curTime;
    }
}

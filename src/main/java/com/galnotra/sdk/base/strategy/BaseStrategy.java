/*
 * Holds what each concrete strategy shares: a listener of type T, a type tag from enum S, and a
 * soft reference to the Activity, so getActivity can return null once that Activity is reclaimed.
 */
package com.galnotra.sdk.base.strategy;

import android.app.Activity;

import java.lang.ref.SoftReference;

public abstract class BaseStrategy<T, S extends Enum> {

    protected T mListener;
    private SoftReference<Activity> mActivityRef;
    protected S mType;

    protected BaseStrategy(Activity activity, S type, T listener) {
        mActivityRef = new SoftReference<>(activity);
        mListener = listener;
        mType = type;
    }

    public Activity getActivity() {
        if (mActivityRef == null) {
            return null;
        }
        return mActivityRef.get();
    }

    public S getType() {
        return mType;
    }

    public void setListener(T mListener) {
        this.mListener = mListener;
    }
}

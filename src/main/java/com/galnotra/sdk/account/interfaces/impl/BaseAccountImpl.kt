/*
 * Base class for account features that stores a result callback and the current Activity. The
 * Activity is held through a SoftReference, so this holder alone does not keep it strongly
 * reachable. getActivity returns null when no Activity was set or the reference has been cleared.
 */
package com.galnotra.sdk.account.interfaces.impl

import android.app.Activity

import com.galnotra.sdk.core.async.ResultCallback

import java.lang.ref.SoftReference

/**
 * Description : 账号各个功能的实现基类
 */
open class BaseAccountImpl<T, E> {

    private var callback: ResultCallback<T, E>? = null

    private var activityReference: SoftReference<Activity>? = null

    fun getActivity(): Activity? {
        return if (activityReference == null) {
            null
        } else activityReference!!.get()
    }

    fun setActivity(activity: Activity) {
        activityReference = SoftReference(activity)
    }

    fun getCallback(): ResultCallback<T, E>? {
        return callback
    }

    fun setCallback(callback: ResultCallback<T, E>) {
        this.callback = callback
    }
}

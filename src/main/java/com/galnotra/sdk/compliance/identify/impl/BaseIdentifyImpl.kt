package com.galnotra.sdk.compliance.identify.impl

import android.app.Activity
import java.lang.ref.WeakReference

internal open class BaseIdentifyImpl<T> {
    /**
     * Held weakly so this object never keeps the activity alive; getActivity returns null once it
     * is collected.
     */
    private var mActivityReference: WeakReference<Activity?>? = null


    fun getActivity(): Activity? = mActivityReference?.get()
    fun setActivity(activity: Activity) {
        mActivityReference = WeakReference(activity)
    }

    var callback: T? = null


}

package com.galnotra.sdk.compliance.identify.impl

import android.app.Activity
import java.lang.ref.SoftReference

internal open class BaseIdentifyImpl<T> {
    /**
     * Held softly so this object never keeps the activity alive; getActivity returns null once it
     * is collected.
     */
    private var mActivityReference: SoftReference<Activity?>? = null


    fun getActivity(): Activity? = mActivityReference?.get()
    fun setActivity(activity: Activity) {
        mActivityReference = SoftReference(activity)
    }

    var callback: T? = null


}

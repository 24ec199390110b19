package com.galnotra.sdk.account.base.pass

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * What the password interceptors share: the activity that shows a captcha, while it is alive.
 */
class PassContext(activity: Activity?) {
    private val activityRef = WeakReference<Activity>(activity)
    val activity: Activity?
        get() = activityRef.get()?.takeIf { !it.isDestroyed }
}

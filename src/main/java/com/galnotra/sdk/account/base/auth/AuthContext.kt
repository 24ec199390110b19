/*
 * Holds shared state for an auth chain: a mutable login strategy and the activity, which is held
 * weakly.
 */
package com.galnotra.sdk.account.base.auth

import android.app.Activity
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy
import java.lang.ref.WeakReference

class AuthContext(
    activity: Activity?,
    var loginStrategy: BaseLoginStrategy? = null
) {

    private val activityRef = WeakReference<Activity>(activity)
    val activity: Activity?
        get() {
            // Null once the activity is collected or destroyed.
            return activityRef.get()?.takeIf { !it.isDestroyed }
        }

}

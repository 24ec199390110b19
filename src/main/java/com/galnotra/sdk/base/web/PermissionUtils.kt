package com.galnotra.sdk.base.web

import android.app.Activity
import com.galnotra.sdk.webkit.utils.PermissionHelper

object PermissionUtils {
    /** Calls back whether all permissions are granted, asking the user for the missing ones. */
    fun ensurePermission(activity: Activity, helper: PermissionHelper, permissions: Array<String>, callback: (Boolean) -> Unit) {
        if (permissions.isEmpty() || activity.isFinishing) {
            callback(permissions.isEmpty())
            return
        }
        helper.request(permissions, callback)
    }
}

package com.galnotra.sdk.webkit.utils

import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

/**
 * Asks for runtime permissions on behalf of a web page. Built while the activity is being created,
 * as it registers for activity results; one request at a time.
 */
class PermissionHelper(private val activity: ComponentActivity) {

    private var pending: ((Boolean) -> Unit)? = null

    private val launcher =
        activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            val cb = pending
            pending = null
            cb?.invoke(result.isNotEmpty() && result.values.all { it })
        }

    fun isGranted(permissions: Array<String>): Boolean = permissions.all {
        ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
    }

    /** Calls back true at once when all are granted, else after the system dialog. */
    fun request(permissions: Array<String>, callback: (Boolean) -> Unit) {
        if (isGranted(permissions)) {
            callback(true)
            return
        }
        pending = callback
        launcher.launch(permissions)
    }
}

package com.galnotra.sdk.base.js.media

import android.app.Activity
import com.galnotra.sdk.webkit.bridge.getMediaPermissions as mediaPermissions
import pub.devrel.easypermissions.EasyPermissions

/**
 * Asks for the permissions the full-screen browser's file chooser needs; the activity hands the
 * system's answer on (onRequestPermissionsResult, then EasyPermissions' granted and denied calls),
 * and the callback of that request code learns whether every permission was granted.
 */
object MediaPermissionHelper {

    fun interface PermissionCallback {
        fun onRequestPermissionsResult(requestCode: Int, passed: Boolean)
    }

    private val pending = mutableMapOf<Int, Pair<Array<out String>, PermissionCallback>>()

    @JvmStatic
    fun getMediaPermissions(): Array<String> = mediaPermissions()

    fun checkPermission(activity: Activity, requestCode: Int, permissions: Array<String>, callback: PermissionCallback) {
        if (EasyPermissions.hasPermissions(activity, *permissions)) {
            callback.onRequestPermissionsResult(requestCode, true)
            return
        }
        pending[requestCode] = permissions to callback
        EasyPermissions.requestPermissions(activity, "", requestCode, *permissions)
    }

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, activity)
    }

    fun onPermissionsGranted(activity: Activity, requestCode: Int, perms: List<String>) {
        val (asked, callback) = pending[requestCode] ?: return
        if (EasyPermissions.hasPermissions(activity, *asked)) {
            pending.remove(requestCode)
            callback.onRequestPermissionsResult(requestCode, true)
        }
    }

    fun onPermissionsDenied(activity: Activity, requestCode: Int, perms: List<String>) {
        pending.remove(requestCode)?.second?.onRequestPermissionsResult(requestCode, false)
    }
}

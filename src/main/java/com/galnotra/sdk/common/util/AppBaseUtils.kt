/*
 * Helpers about this app and other installed packages. The two query helpers answer null or false
 * for null input or a failed lookup instead of throwing; the receiver helper registers for in-app
 * broadcasts only.
 */
package com.galnotra.sdk.common.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object AppBaseUtils {
    private const val TAG = "AppBaseUtils"

    /**
     * 获取应用名称；取不到时返回 null
     */
    @JvmStatic
    fun getAppName(context: Context?): String? {
        if (context == null) {
            return null
        }
        return try {
            context.packageManager.getApplicationLabel(context.applicationInfo).toString()
        } catch (e: Exception) {
            // Any exception is logged as a warning with its message and turned into null.
            LLog.w(TAG, "getAppName: ${e.message}")
            null
        }
    }

    /**
     * 判断包名对应的应用是否已安装
     */
    @JvmStatic
    fun isPackageInstalled(context: Context?, packageName: String?): Boolean {
        if (context == null || packageName.isNullOrEmpty()) {
            return false
        }
        return try {
            // getPackageInfo throws NameNotFoundException for a package that is absent or not
            // visible, so reaching the next line means it was found; other exceptions are not
            // caught here.
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * 注册只接收本应用广播的 receiver
     */
    @JvmStatic
    fun registerBroadcastReceiver(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to this receiver; ContextCompat
        // applies the flag where the platform supports it.
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }
}

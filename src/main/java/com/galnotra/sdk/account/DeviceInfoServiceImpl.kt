package com.galnotra.sdk.account

import android.content.Context
import android.os.Build

/**
 * The package's install info for the login success report: when it was first installed and last
 * updated (epoch milliseconds) and which store installed it ("" when unknown).
 */
object DeviceInfoServiceImpl : DeviceInfoService {
    override suspend fun getPackageInstallInfo(context: Context): Map<String, String> {
        val pm = context.packageManager
        val info = pm.getPackageInfo(context.packageName, 0)
        val installer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            pm.getInstallSourceInfo(context.packageName).installingPackageName
        } else {
            @Suppress("DEPRECATION") pm.getInstallerPackageName(context.packageName)
        }
        return mapOf(
            "first_install_time" to info.firstInstallTime.toString(),
            "last_update_time" to info.lastUpdateTime.toString(),
            "installer" to (installer ?: ""),
        )
    }
}

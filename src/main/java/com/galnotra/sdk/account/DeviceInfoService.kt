package com.galnotra.sdk.account

import android.content.Context

/**
 * Optional service (looked up through ServiceManager) that adds device fields to the login
 * success report: for example which apps are installed. Nothing is added when none is registered.
 */
interface DeviceInfoService {
    suspend fun getPackageInstallInfo(context: Context): Map<String, String>
}

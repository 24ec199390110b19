/*
 * Builds a plain-text diagnostic report, one key:value line per field, from the SDK version, the
 * app id, the current user and role, and device and attribution identifiers. Values come from
 * static helpers and singletons, so they reflect whatever state those hold at call time. If
 * reading any field throws, the error is logged and only the lines written so far are returned.
 */
package com.galnotra.sdk.common.diagnostic

import android.content.Context
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.RoleInfo
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.ReportUtil

class DiagnosticInfoProviderImpl: DiagnosticInfoProvider {
    override fun getSDKInfo(context: Context?): String {
        // A null context gives an empty string rather than a partial report.
        if (context == null) {
            return ""
        }

        val stringBuilder = StringBuilder()
        // Every append is inside this try. An exception partway through leaves the earlier lines
        // in the builder, and that partial text is still returned.
        try {
            // SDK version
            val sdkVersionName = AppUtils.getSDKVersionName(context)

            // user info
            val appAccount = SDKConfig.getConfigParams().getAppId()
            val userManager: UserManager = UserManager.getInstance()
            val currentUser: User? = userManager.getCurrentUser()
            // This is null when no user is logged in. StringBuilder then appends the text "null",
            // giving for example account:<appId>-null.
            val appUid = currentUser?.appUid

            // role info
            val roleInfo: RoleInfo = userManager.roleInfo
            val serverId = roleInfo.serverId
            val roleId: String = roleInfo.roleId

            stringBuilder.append("sdk_version:").append(sdkVersionName).append("\n")
            // The account line joins the app id and the user's appUid with a dash, as in
            // account:123-456.
            stringBuilder.append("account:").append(appAccount).append("-").append(appUid).append("\n")
            stringBuilder.append("env_id:").append(SDKConfig.getEnvId()).append("\n")
            stringBuilder.append("network_type:").append(DeviceUtils.getNetworkType(context)).append("\n")

            stringBuilder.append("install_id:").append(AppUtils.getInstallId()).append("\n")
            stringBuilder.append("log_session_id:").append(DeviceUtils.getAliLogSessionId()).append("\n")

            stringBuilder.append("adid:").append(ReportUtil.ad_id).append("\n")
            stringBuilder.append("afid:").append(ReportUtil.af_id).append("\n")

            stringBuilder.append("server_id:").append(serverId).append("\n")
            stringBuilder.append("role_id:").append(roleId).append("\n")

            stringBuilder.append("device_model:").append(DeviceUtils.deviceModel).append("\n")
            stringBuilder.append("android_id:").append(DeviceUtils.getAndroidId(context)).append("\n")
            stringBuilder.append("google_aid:").append(DeviceUtils.getGoogleAdId(context)).append("\n")
            stringBuilder.append("os_version:").append(DeviceUtils.OSVersion).append("\n")
            // The oaid lookup uses SDKConfig's stored context, not the context parameter.
            stringBuilder.append("oaid:").append(ReportUtil.getOaIdFromSp(SDKConfig.getContext())).append("\n")
            stringBuilder.append("channel:").append(LilithSDK.getInstance().getRuntimeChannelName()).append("\n")

        } catch (e: Exception) {
            // The warning is logged under the tag Diagnostic, and the exception is not rethrown.
            LLog.w("Diagnostic", "getSDKInfo error", e)
        }
        return stringBuilder.toString()
    }
}

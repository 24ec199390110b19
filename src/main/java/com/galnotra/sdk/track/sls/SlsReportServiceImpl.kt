/*
 * Receives SLS token callbacks and, once the user agreement is confirmed, sets up the logging
 * client either with the new credentials or without any. refreshSlsToken is synchronized and drops
 * a callback whose key matches the last result that was consumed without error. A successful token
 * initializes the client, refreshes its token and reports install and app launch, plus a
 * dap_launch upload made once per instance. A failure initializes the client with no credentials.
 * Both paths notify SLSReportStrategy in a finally block, whether or not they threw.
 */
package com.galnotra.sdk.track.sls

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.sls.SlsTokenService
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.logalihelper.AliLogApplication
import com.galnotra.sdk.logalihelper.AliLogTrackInteriorManager
import com.galnotra.sdk.logalihelper.helper.SLSReportStrategy
import com.galnotra.sdk.logalihelper.helper.bean.AppLaunchInfo
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter
import com.galnotra.sdk.sls.RefreshType
import com.galnotra.sdk.sls.SLSCallbackInfo
import java.util.concurrent.atomic.AtomicBoolean

class SlsReportServiceImpl : SlsTokenService {
    private val TAG = "SlsTokenApi_Report"
    private val hasReported = AtomicBoolean(false)
    /**
     * A single key is shared by every failure result, so once a failure has been applied, repeated
     * failures are skipped until a success replaces it.
     */
    private val failMark = Any()
    /**
     * Key of the last consumed result: a token string, failMark, or null before any result has
     * been applied.
     */
    private var applied: Any? = null

    @Synchronized
    override fun refreshSlsToken(info: SLSCallbackInfo, success: Boolean, agree: Boolean) {
        LLog.d(TAG, "refreshSlsToken: success : $success, agree = $agree")

        if (!agree) {
            LLog.d(TAG, "agreement not confirmed, skip refreshSlsToken.")
            return
        }

        // This runs on every agreed callback before the duplicate check, so duplicates still reach
        // loggerSDKInit.
        AliLogApplication.getInstance().loggerSDKInit()

        // Skip a result that has already been applied successfully
        val dedupKey = if (success) info.getSecurityToken() ?: "" else failMark

        // A null token maps to "", so two successes without a token count as duplicates. For
        // example, once token A is applied, A again is skipped, and a failure after it is applied
        // because failMark differs from A.
        if (dedupKey == applied) {
            LLog.d(TAG, "duplicated sls result, skip. success = $success")
            return
        }

        val consumed = if (success) onTokenSuccess(info) else onTokenFail()
        if (consumed) {
            // The key is recorded only when handling returned true, so a result whose handling
            // threw can be retried with the same key.
            applied = dedupKey
        } else {
            LLog.d(TAG, "consume sls result failed, keep dedup key for retry. success = $success")
        }
    }

    override fun requestSlsToken(refreshType: RefreshType) {

    }

    private fun onTokenSuccess(info: SLSCallbackInfo): Boolean {
        try {
            AliLogerLocalParmsCenter.getInstance()
                .initInteriorDycClient(SDKConfig.context, SDKConfig.configParams.gameId, info)
            AliLogerLocalParmsCenter.getInstance().refreshConfigToken(info)
            AliLogTrackInteriorManager.getInstance().reportInstall(SDKConfig.context)

            val appLaunchInfo = AppLaunchInfo(DeviceUtils.isEmulatorByDeviceCheck)
            AliLogTrackInteriorManager.getInstance().reportAppLaunch(SDKConfig.context, appLaunchInfo)

            // Set once per instance, so dap_launch is uploaded only for the first token that gets
            // this far, while install and app launch reports repeat for each new token.
            if (hasReported.compareAndSet(false, true)) {
                AliLogTrackInteriorManager.getInstance().uploadLogWithoutCommonParams(
                    SDKConfig.context,
                    "dap_launch",
                    "lilith",
                    null, null
                )
            }
        } catch (t: Throwable) {
            LLog.e(TAG, "onTokenSuccess error: ${t.message}")
            return false
        } finally {
            // Placed in finally, so the strategy is notified even when setup throws.
            SLSReportStrategy.notifyInitFinish()
        }

        return true
    }

    private fun onTokenFail(): Boolean {
        try {
            AliLogerLocalParmsCenter.getInstance()
                .initInteriorDycClient(SDKConfig.context, SDKConfig.configParams.gameId, null)
        } catch (t: Throwable) {
            LLog.e(TAG, "onTokenFail error: ${t.message}")
            return false
        } finally {
            SLSReportStrategy.notifyInitFinish()
        }

        return true
    }
}

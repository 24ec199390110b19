/*
 * Starts the scan activity with a fixed request code and waits for its result on the internal
 * observable, not in the caller's onActivityResult. The observer is added once, when the object is
 * first initialised, so it is already in place before any scanLogin call. A successful, non-blank
 * scan is parsed as a Uri and stored as deep-link data, and then the authorisation page is opened
 * from the activity that received the result.
 */
package com.galnotra.sdk.base.scanlogin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.galnotra.sdk.base.BaseActivity
import com.galnotra.sdk.base.observer.BaseObserver
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.pupauth.PupAuthManager
import com.galnotra.sdk.common.util.LLog
import com.google.zxing.client.android.Intents

/**
 * 扫码登录: scans a QR code (CustomScanActivity, camera or album) and hands the scanned pupLogin
 * link to PupAuthManager, which opens the authorisation page. The scan result comes back through
 * the activity results that the SDK relays (internal command 100, state 7).
 */
object ScanLoginManager {
    private const val TAG = "ScanLoginManager"
    const val REQUEST_CODE_SCAN = 10023459

    private val activityResultObserver = object : BaseObserver() {
        override fun onUpdate(code: Int, objs: Array<Any?>) {
            // Expects objs[1] to be the activity, objs[2] the lifecycle state and objs[3] an array
            // of [requestCode, resultCode, data]; any other layout is ignored.
            if (code != 100 || objs.size < 4 || objs[2] != BaseActivity.ON_ACTIVITY_RESULT) return
            val activity = objs[1] as? Activity ?: return
            val result = objs[3] as? Array<*> ?: return
            // Skips the results of other requests that the same activity started.
            if (result.getOrNull(0) != REQUEST_CODE_SCAN) return
            onScanResult(activity, result.getOrNull(1) as? Int ?: return, result.getOrNull(2) as? Intent)
        }
    }

    init {
        Observables.getInternal().addObserver(activityResultObserver)
    }

    @JvmStatic
    fun scanLogin(activity: Activity) {
        LLog.reportTraceLog(TAG, "scanLogin: $activity")
        try {
            // The activity is started by class name, so a build without the scan activity throws
            // here, and the error is only logged.
            val intent = Intent().setClassName(activity, "com.galnotra.sdk.base.activity.CustomScanActivity")
            activity.startActivityForResult(intent, REQUEST_CODE_SCAN)
        } catch (e: Exception) {
            LLog.e(TAG, "scanLogin", e)
        }
    }

    private fun onScanResult(activity: Activity, resultCode: Int, data: Intent?) {
        val content = data?.getStringExtra(Intents.Scan.RESULT)
        LLog.d(TAG, "scan result $resultCode, album=${data?.getBooleanExtra("album", false)}, $content")
        // A cancelled scan or blank text stops here, so no deep link is stored.
        if (resultCode != Activity.RESULT_OK || content.isNullOrBlank()) return
        PupAuthManager.putDeepLinkData(Uri.parse(content))
        PupAuthManager.startPupAuthActivity(activity)
    }
}

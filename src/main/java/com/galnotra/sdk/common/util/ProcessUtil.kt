package com.galnotra.sdk.common.util

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Process

object ProcessUtil {
    private const val TAG = "ProcessUtil"

    /**
     * Closes the activity's task and ends the app process, after delayMillis when it is positive.
     */
    @JvmStatic
    @JvmOverloads
    fun exit(activity: Activity?, delayMillis: Long = 0L) {
        val exitTask = Runnable {
            LLog.i(TAG, "exit app process")
            activity?.finishAffinity()
            Process.killProcess(Process.myPid())
        }
        if (delayMillis > 0) {
            Handler(Looper.getMainLooper()).postDelayed(exitTask, delayMillis)
        } else {
            exitTask.run()
        }
    }
}

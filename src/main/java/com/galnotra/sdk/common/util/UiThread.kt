package com.galnotra.sdk.common.util

import android.os.Handler
import android.os.Looper

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Runs the action at once on the main thread, or posts it there from any other thread.
 */
fun runOnUiThread(action: Runnable) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        action.run()
    } else {
        mainHandler.post(action)
    }
}

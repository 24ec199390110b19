package com.galnotra.sdk.base.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.Toast
import androidx.annotation.StringRes
import com.galnotra.sdk.common.widget.CommonToast

/**
 * Short toasts in the middle of the screen; nothing shows without a context or with empty text.
 */
object Toasts {
    fun show(context: Context?, text: CharSequence?) {
        if (context == null || TextUtils.isEmpty(text)) return
        // Callers on a worker thread (a network callback) have their toast shown on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { show(context, text) }
            return
        }
        CommonToast.makeCommonText(context, text, Toast.LENGTH_SHORT).showAtCenter()
    }

    fun show(context: Context?, @StringRes resId: Int) {
        if (context == null) return
        show(context, context.getStringOrNull(resId))
    }
}

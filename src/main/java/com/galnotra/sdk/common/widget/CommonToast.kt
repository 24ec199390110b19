package com.galnotra.sdk.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.Toast

/**
 * A toast of the SDK; duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
 */
class CommonToast private constructor(private val toast: Toast) {

    /**
     * Shows the toast in the middle of the screen.
     */
    fun showAtCenter() {
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    companion object {
        @JvmStatic
        @SuppressLint("ShowToast")
        fun makeCommonText(context: Context, text: CharSequence?, duration: Int): CommonToast {
            return CommonToast(Toast.makeText(context.applicationContext ?: context, text ?: "", duration))
        }

        @JvmStatic
        fun makeCommonText(context: Context, resId: Int, duration: Int): CommonToast {
            return makeCommonText(context, context.getString(resId), duration)
        }
    }
}

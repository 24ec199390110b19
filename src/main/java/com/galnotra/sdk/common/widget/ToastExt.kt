package com.galnotra.sdk.common.widget

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

private fun toastText(context: Context, message: String?, textSize: Float): TextView =
    TextView(context).apply {
        text = message ?: ""
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
        gravity = Gravity.CENTER
        val pad = (12 * context.resources.displayMetrics.density).toInt()
        setPadding(pad * 2, pad, pad * 2, pad)
        background = GradientDrawable().apply {
            setColor(0xCC000000.toInt())
            cornerRadius = pad.toFloat()
        }
    }

/**
 * A system toast in the middle of the screen, with an info icon above the text when showImage is
 * set; it is cancelled after duration milliseconds.
 */
fun showImageToast(context: Context, message: String?, textSize: Float, showImage: Boolean, duration: Long) {
    val appContext = context.applicationContext ?: context
    val view = toastText(appContext, message, textSize)
    if (showImage) {
        view.setCompoundDrawablesWithIntrinsicBounds(0, android.R.drawable.ic_dialog_info, 0, 0)
    }
    @Suppress("DEPRECATION")
    val toast = Toast(appContext).apply {
        this.view = view
        this.duration = if (duration > 2000) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        setGravity(Gravity.CENTER, 0, 0)
    }
    toast.show()
    Handler(Looper.getMainLooper()).postDelayed({ toast.cancel() }, duration)
}

/**
 * A toast drawn over the activity's own window (shown even when system toasts are off), removed
 * after duration milliseconds.
 */
fun showToast(activity: Activity, message: String?, textSize: Float, duration: Long) {
    if (activity.isFinishing) return
    val root = activity.window.decorView as? ViewGroup ?: return
    val view = toastText(activity, message, textSize)
    root.addView(
        view,
        FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER
        )
    )
    view.postDelayed({ root.removeView(view) }, duration)
}

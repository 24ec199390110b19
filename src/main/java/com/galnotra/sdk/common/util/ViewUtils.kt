package com.galnotra.sdk.common.util

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.util.TypedValue
import android.view.View

object ViewUtils {

    @Suppress("DEPRECATION")
    private const val IMMERSIVE_FLAGS = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

    @JvmStatic
    fun dp2px(context: Context, dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
    }

    /**
     * An alert builder in the device's default alert theme.
     */
    @JvmStatic
    fun getDeviceAlertBuilder(activity: Activity): AlertDialog.Builder {
        return AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
    }

    /**
     * Gives the dialog window the system UI flags of the activity (full-screen immersive when
     * there is none), so showing it does not bring the system bars back over the game.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun fitImmerseToDialog(dialog: Dialog, activity: Activity?) {
        val decorView = dialog.window?.decorView ?: return
        decorView.systemUiVisibility = activity?.window?.decorView?.systemUiVisibility ?: IMMERSIVE_FLAGS
    }
}

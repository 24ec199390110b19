package com.galnotra.sdk.base.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import androidx.annotation.StringRes

/**
 * The game runs full screen, so SDK windows keep the status and navigation bars hidden; a bar
 * that the user swipes in hides again by itself.
 */
@Suppress("DEPRECATION")
private const val IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
    View.SYSTEM_UI_FLAG_FULLSCREEN or
    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

@Suppress("DEPRECATION")
private fun Window.hideSystemBars() {
    val decor = decorView
    decor.systemUiVisibility = IMMERSIVE_FLAGS
    decor.setOnSystemUiVisibilityChangeListener { visibility ->
        if (visibility and View.SYSTEM_UI_FLAG_FULLSCREEN == 0) {
            decor.systemUiVisibility = IMMERSIVE_FLAGS
        }
    }
}

/** Keeps the system bars hidden while this dialog shows. */
fun Dialog.setupSystemUi() {
    window?.hideSystemBars()
}

@JvmName("setupDialogSystemUi")
fun setupSystemUi(dialog: Dialog) = dialog.setupSystemUi()

/** Runs block on the dialog's window view (its content once setContentView ran). */
fun <T> Dialog.withView(block: View.() -> T): T = requireNotNull(window).decorView.block()

/** The string, or null when the id is 0 or unknown. */
fun Context.getStringOrNull(@StringRes resId: Int): String? =
    if (resId == 0) null else runCatching { getString(resId) }.getOrNull()

/** Shows an SDK activity's window again after [hideSelf]. */
fun showSelf(activity: Activity) {
    activity.window?.decorView?.visibility = View.VISIBLE
}

/** Hides an SDK activity's window (it stays alive) while another SDK modal is on top. */
fun hideSelf(activity: Activity) {
    activity.window?.decorView?.visibility = View.INVISIBLE
}

/** Hides the activity under a modal dialog while the dialog is up; undone by [showHostModal]. */
fun hideSelf(dialog: Dialog) {
    dialog.ownerActivity?.let { hideSelf(it) }
}

fun showHostModal(dialog: Dialog) {
    dialog.ownerActivity?.let { showSelf(it) }
}

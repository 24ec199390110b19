/*
 * Implements a modal loading dialog with an optional message that fades in after a delay. Gamepad
 * keys go through FocusNavHelper.handleDialogKey with this dialog's own KeyPressTracker and the
 * current cancelable flag. Joystick motion is routed to handleJoystickMotion on the decor view.
 * Dismissing clears both trackers before closing.
 */
package com.galnotra.sdk.base.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView

class Loading @JvmOverloads constructor(
    context: Context,
    message: CharSequence = "",
    cancelable: Boolean = true,
    private val startDelay: Long = 150L
) : Dialog(context, R.style.Theme_LilithSDK_Modal) {
    /**
     * Mirrors the last value given to setCancelable; the key listener reads it on every key event.
     */
    private var cancelableFlag = true
    private val mappedKeyPresses = KeyPressTracker()
    private val directionalInputs = DirectionalInputTracker()

    /**
     * Setting this refreshes the text view, and an empty message hides it.
     */
    var message: CharSequence = message
        set(value) {
            field = value
            updateViews()
        }

    init {
        setCancelable(cancelable)
        setTitle("Loading")
        setOnKeyListener { _, key, event ->
            FocusNavHelper.handleDialogKey(this, mappedKeyPresses, key, event, cancelableFlag)
        }
    }

    /**
     * Overridden so cancelableFlag follows every change, including the one made in init from the
     * constructor argument.
     */
    override fun setCancelable(flag: Boolean) {
        super.setCancelable(flag)
        cancelableFlag = flag
    }

    override fun dismiss() {
        mappedKeyPresses.clear()
        directionalInputs.clear()
        super.dismiss()
    }

    override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean {
        if (FocusNavHelper.handleJoystickMotion(event, window?.decorView, directionalInputs)) return true
        return super.dispatchGenericMotionEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.apply {
            // Removes the dimmed backdrop so only the dialog content shows.
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        setupSystemUi()
        setContentView(R.layout.lilith_sdk_loading)

        updateViews()

        window?.decorView?.apply {
            // With the default 150 ms delay, the window stays transparent for 150 ms and then
            // fades in over 700 ms. Work that finishes within about 150 ms never shows a visible
            // dialog.
            alpha = 0f
            animate()
                .alpha(1f)
                .setStartDelay(startDelay)
                .setDuration(700)
                .start()
        }
    }

    private fun updateViews() =
        withView {
            findViewById<TextView>(R.id.message).apply {
                visibility = if (message.isNotEmpty()) View.VISIBLE else View.GONE
                text = message
            }

        }


    /**
     * 延迟消失
     */
    fun dismissDelay(delay: Long) {
        // A zero or negative delay does nothing; it does not dismiss immediately.
        if (delay <= 0L) return
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                // Showing state is checked again when the post runs, since the dialog may already
                // be closed. Any exception is printed, not rethrown.
                if (isShowing && window != null) dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, delay)
    }
}

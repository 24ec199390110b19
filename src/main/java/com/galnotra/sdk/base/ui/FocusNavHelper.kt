package com.galnotra.sdk.base.ui

import android.app.Activity
import android.app.Dialog
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import kotlin.math.abs

/**
 * Focus navigation for gamepads: confirm and back keys, and joystick or hat motion moving focus.
 */
object FocusNavHelper {
    private const val AXIS_THRESHOLD = 0.5f

    @JvmStatic
    fun isBackKey(keyCode: Int): Boolean =
        keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_BUTTON_B || keyCode == KeyEvent.KEYCODE_ESCAPE

    @JvmStatic
    fun isConfirmKey(keyCode: Int): Boolean =
        keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER ||
            keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_BUTTON_A

    /**
     * A confirm key is mapped only onto a focused view that is not a text field, which keeps its
     * enter key. The rule is the same on every sdkInt that callers pass.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun isConfirmKey(keyCode: Int, sdkInt: Int, focused: View?): Boolean =
        isConfirmKey(keyCode) && focused != null && focused !is EditText

    /** Clicks the focused view under root; false when nothing has focus. */
    @JvmStatic
    fun performConfirmOnFocusedView(root: View?): Boolean {
        val focused = root?.findFocus() ?: return false
        return focused.performClick()
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun performBack(activity: Activity) {
        activity.onBackPressed()
    }

    /**
     * Key handling for a dialog: confirm clicks the focused view and back cancels a cancelable
     * dialog, each on the release of a recorded press. Other keys keep the default handling.
     */
    @JvmStatic
    fun handleDialogKey(
        dialog: Dialog,
        mappedKeyPresses: KeyPressTracker,
        keyCode: Int,
        event: KeyEvent,
        cancelable: Boolean,
    ): Boolean {
        val root = dialog.window?.decorView
        return when {
            isConfirmKey(keyCode) -> {
                val target = root?.findFocus()
                if (!isConfirmKey(keyCode, android.os.Build.VERSION.SDK_INT, target)) return false
                if (event.action == KeyEvent.ACTION_DOWN) {
                    mappedKeyPresses.recordDown(keyCode, event, target)
                } else if (mappedKeyPresses.releaseMatches(keyCode, event, target)) {
                    performConfirmOnFocusedView(root)
                }
                true
            }

            isBackKey(keyCode) -> {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    mappedKeyPresses.recordDown(keyCode, event, null)
                } else if (mappedKeyPresses.releaseMatches(keyCode, event, null) && cancelable) {
                    dialog.cancel()
                }
                true
            }

            else -> false
        }
    }

    /**
     * D-pad keys that the system makes from a hat which this helper already follows are dropped,
     * so one push does not move focus twice.
     */
    @JvmStatic
    fun shouldSuppressDpadKey(event: KeyEvent, tracker: DirectionalInputTracker): Boolean {
        if (directionOfKey(event.keyCode) == 0) return false
        val fromStick = event.isFromSource(InputDevice.SOURCE_JOYSTICK) || event.isFromSource(InputDevice.SOURCE_GAMEPAD)
        return fromStick && tracker.heldDirection != 0
    }

    @JvmStatic
    fun handleJoystickMotion(event: MotionEvent, activity: Activity, tracker: DirectionalInputTracker): Boolean =
        handleJoystickMotion(event, activity.window?.decorView, tracker)

    /**
     * Moves focus inside focusRoot once per push of the stick or hat; true when the event was a
     * joystick move that this handled.
     */
    @JvmStatic
    fun handleJoystickMotion(event: MotionEvent, focusRoot: View?, tracker: DirectionalInputTracker): Boolean {
        if (focusRoot == null || !event.isFromSource(InputDevice.SOURCE_JOYSTICK) || event.action != MotionEvent.ACTION_MOVE) {
            return false
        }
        val direction = directionOf(event)
        if (direction == tracker.heldDirection) return direction != 0
        tracker.heldDirection = direction
        if (direction == 0) return true
        val focused = focusRoot.findFocus()
        if (focused == null) {
            focusRoot.requestFocus(direction)
            return true
        }
        focused.focusSearch(direction)?.requestFocus(direction)
        return true
    }

    private fun directionOf(event: MotionEvent): Int {
        var x = event.getAxisValue(MotionEvent.AXIS_HAT_X)
        var y = event.getAxisValue(MotionEvent.AXIS_HAT_Y)
        if (abs(x) < AXIS_THRESHOLD && abs(y) < AXIS_THRESHOLD) {
            x = event.getAxisValue(MotionEvent.AXIS_X)
            y = event.getAxisValue(MotionEvent.AXIS_Y)
        }
        return when {
            abs(x) < AXIS_THRESHOLD && abs(y) < AXIS_THRESHOLD -> 0
            abs(x) >= abs(y) -> if (x > 0) View.FOCUS_RIGHT else View.FOCUS_LEFT
            else -> if (y > 0) View.FOCUS_DOWN else View.FOCUS_UP
        }
    }

    private fun directionOfKey(keyCode: Int): Int = when (keyCode) {
        KeyEvent.KEYCODE_DPAD_LEFT -> View.FOCUS_LEFT
        KeyEvent.KEYCODE_DPAD_RIGHT -> View.FOCUS_RIGHT
        KeyEvent.KEYCODE_DPAD_UP -> View.FOCUS_UP
        KeyEvent.KEYCODE_DPAD_DOWN -> View.FOCUS_DOWN
        else -> 0
    }
}

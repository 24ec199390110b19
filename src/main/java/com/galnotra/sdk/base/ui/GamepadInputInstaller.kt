/*
 * Wraps the activity window's callback in a delegating object that sees key and joystick events
 * before the activity does. Confirm and back keys are consumed on both down and up. Their action
 * runs only on an up that pairs with a recorded first press from the same device; for confirm, the
 * focused view must also be the same. Joystick motion and D-pad suppression go to FocusNavHelper,
 * which shares one DirectionalInputTracker. Other keys pass to the original callback, and losing
 * window focus or uninstalling clears both trackers.
 */
package com.galnotra.sdk.base.ui

import android.app.Activity
import android.os.Build
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.Window

/**
 * 在 Window 层拦截 activity 内的按键/摇杆事件，统一驱动焦点导航：
 *   - D-pad / 方向摇杆 -> 交给 FocusNavHelper 处理
 *   - 确认键            -> 对当前焦点 View 执行确认
 *   - 返回键            -> FocusNavHelper.performBack
 */
class GamepadInputInstaller private constructor(private val activity: Activity) {

    private val window: Window = activity.window
    /**
     * Construction throws IllegalArgumentException when the window has no callback set yet.
     */
    private val originalCallback: Window.Callback = requireNotNull(window.callback)
    private val mappedKeyPresses = KeyPressTracker()
    private val directionalInputs = DirectionalInputTracker()

    /**
     * Kotlin interface delegation forwards every Window.Callback method not overridden here
     * straight to originalCallback.
     */
    private val callback = object : Window.Callback by originalCallback {
        override fun dispatchKeyEvent(event: KeyEvent): Boolean {
            if (FocusNavHelper.shouldSuppressDpadKey(event, directionalInputs)) return true

            val keyCode = event.keyCode
            val root = focusedView()

            return when {
                FocusNavHelper.isConfirmKey(keyCode, Build.VERSION.SDK_INT, root) -> {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        // The focused view at key-down is stored as the target, so if focus moves
                        // before release, releaseMatches fails and nothing is confirmed.
                        mappedKeyPresses.recordDown(keyCode, event, root)
                    } else if (mappedKeyPresses.releaseMatches(keyCode, event, root)) {
                        FocusNavHelper.performConfirmOnFocusedView(window.decorView)
                    }
                    // Both down and up return true, so the original callback never receives
                    // confirm keys.
                    true
                }

                FocusNavHelper.isBackKey(keyCode) -> {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        // A null target means the back release only has to match device and key
                        // code.
                        mappedKeyPresses.recordDown(keyCode, event, null)
                    } else if (mappedKeyPresses.releaseMatches(keyCode, event, null)) {
                        FocusNavHelper.performBack(activity)
                    }
                    true
                }

                else -> originalCallback.dispatchKeyEvent(event)
            }
        }

        override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean {
            if (FocusNavHelper.handleJoystickMotion(event, activity, directionalInputs)) return true
            return originalCallback.dispatchGenericMotionEvent(event)
        }

        override fun onWindowFocusChanged(hasFocus: Boolean) {
            // Dropping tracked presses on focus loss stops a down whose up went to another window
            // from pairing with a later release.
            if (!hasFocus) clearState()
            originalCallback.onWindowFocusChanged(hasFocus)
        }
    }

    init {
        window.callback = callback
    }

    fun clearState() {
        mappedKeyPresses.clear()
        directionalInputs.clear()
    }

    fun uninstall() {
        clearState()
        // The original is restored only while this wrapper is still current, leaving any callback
        // installed later in place.
        if (window.callback === callback) window.callback = originalCallback
    }

    private fun focusedView(): View? = window.decorView.findFocus()

    companion object {
        // Each call builds a new wrapper around whatever callback is current, so installing twice
        // nests two wrappers.
        @JvmStatic
        fun install(activity: Activity): GamepadInputInstaller = GamepadInputInstaller(activity)
    }
}

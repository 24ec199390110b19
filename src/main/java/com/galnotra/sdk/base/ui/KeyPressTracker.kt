/*
 * Pairs key-down with key-up per device and key code, so a mapped action fires once per full,
 * uncanceled press on the same target.
 */
package com.galnotra.sdk.base.ui

import android.view.KeyEvent

class KeyPressTracker {
    private val pressedTargets = linkedMapOf<PressKey, PressedTarget>()

    fun recordDown(keyCode: Int, event: KeyEvent, target: Any?) {
        // Auto-repeat downs are ignored, so a held key keeps the target from its first press.
        if (event.action != KeyEvent.ACTION_DOWN || event.repeatCount != 0) return
        pressedTargets[PressKey(event.deviceId, keyCode)] = PressedTarget(target)
    }

    fun releaseMatches(keyCode: Int, event: KeyEvent, target: Any?): Boolean {
        if (event.action != KeyEvent.ACTION_UP) return false
        val pressed = pressedTargets.remove(PressKey(event.deviceId, keyCode)) ?: return false
        // The entry is removed even for canceled ups, and targets compare by identity.
        return !event.isCanceled && pressed.value === target
    }

    fun clear() {
        pressedTargets.clear()
    }

    private data class PressKey(val deviceId: Int, val keyCode: Int)

    private class PressedTarget(val value: Any?)
}

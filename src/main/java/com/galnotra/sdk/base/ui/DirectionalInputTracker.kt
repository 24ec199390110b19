package com.galnotra.sdk.base.ui

/**
 * Remembers the direction that a joystick or hat currently holds, so one push moves focus once.
 */
class DirectionalInputTracker {
    /** The held focus direction (View.FOCUS_*), or 0 when the stick is centred. */
    var heldDirection: Int = 0
        internal set

    fun clear() {
        heldDirection = 0
    }
}

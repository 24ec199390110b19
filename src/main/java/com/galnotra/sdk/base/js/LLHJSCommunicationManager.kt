/*
 * Holds one process-wide callback: a later registration replaces the earlier one, and notifyGame
 * does nothing until one is registered.
 */
package com.galnotra.sdk.base.js

object LLHJSCommunicationManager {
    private var mCallback: LLHJSCommunicationCallback? = null

    fun registerJSCommunication(callback: LLHJSCommunicationCallback) {
        mCallback = callback
    }

    val registerCallback: LLHJSCommunicationCallback?
        get() = mCallback

    internal fun notifyGame(string: String?) {
        mCallback?.onNotify(string)
    }
}

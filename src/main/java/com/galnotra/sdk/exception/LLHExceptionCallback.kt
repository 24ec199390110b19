package com.galnotra.sdk.exception

/**
 * The game's hook for the exceptions that the SDK writes to its offline log at or above the level
 * it registered with (LLHExceptionManager.registerExceptionCallback).
 */
fun interface LLHExceptionCallback {
    fun onNotify(level: LLHOfflineLogExceptionLevel, module: String?, content: String?)
}

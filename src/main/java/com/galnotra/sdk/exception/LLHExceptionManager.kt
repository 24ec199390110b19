/*
 * Keeps one process-wide exception callback and its level; each registration replaces both, and
 * the getters return whatever was registered last, with a null callback until the first
 * registration.
 */
package com.galnotra.sdk.exception

object LLHExceptionManager {

    private var mLevel: LLHOfflineLogExceptionLevel = LLHOfflineLogExceptionLevel.FATAL

    // 处理异常回调
    private var mCallback: LLHExceptionCallback? = null


    @JvmOverloads
    fun registerExceptionCallback(level: LLHOfflineLogExceptionLevel = LLHOfflineLogExceptionLevel.FATAL, callback: LLHExceptionCallback) {
        this.mCallback = callback
        this.mLevel = level
    }

    val registerCallback: LLHExceptionCallback?
        get() = mCallback

    val registerLevel: LLHOfflineLogExceptionLevel
        get() = mLevel
}

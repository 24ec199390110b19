/*
 * Every call goes to android.util.Log. v, d, i and w are gated by enabled(), while e always
 * writes. The two fields are volatile so a setDebug on one thread is seen by logging on others,
 * but they are written one after the other, not as a pair.
 */
package com.galnotra.sdk.base.log

import android.util.Log
import com.galnotra.sdk.common.constant.LLHLogLevel

/**
 * Logcat 输出：未开启 debug 时只输出错误；级别为 ERROR 时也只输出错误
 */
object Console {
    @Volatile
    private var debug = false

    @Volatile
    private var level = LLHLogLevel.VERBOSE

    fun setDebug(debug: Boolean, level: LLHLogLevel) {
        this.debug = debug
        this.level = level
    }

    fun isDebug(): Boolean = debug

    /**
     * Only VERBOSE opens the gate. With debug true and any other level, only e writes, and with
     * debug false nothing but e writes either.
     */
    private fun enabled(): Boolean = debug && level == LLHLogLevel.VERBOSE

    fun v(tag: String, msg: String) {
        if (enabled()) Log.v(tag, msg)
    }

    fun d(tag: String, msg: String) {
        if (enabled()) Log.d(tag, msg)
    }

    fun d(tag: String, msg: String?, tr: Throwable?) {
        if (enabled()) Log.d(tag, msg, tr)
    }

    fun i(tag: String, msg: String) {
        if (enabled()) Log.i(tag, msg)
    }

    fun i(tag: String, msg: String, tr: Throwable?) {
        if (enabled()) Log.i(tag, msg, tr)
    }

    fun w(tag: String, msg: String) {
        if (enabled()) Log.w(tag, msg)
    }

    fun w(tag: String, msg: String, tr: Throwable?) {
        if (enabled()) Log.w(tag, msg, tr)
    }

    /**
     * No gate here, so errors reach Logcat even with debug off.
     */
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun e(tag: String, msg: String, tr: Throwable?) {
        Log.e(tag, msg, tr)
    }
}

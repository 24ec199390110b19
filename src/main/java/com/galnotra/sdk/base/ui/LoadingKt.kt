/*
 * Provides helpers that show a Loading dialog. runLoading creates and shows it on the main
 * dispatcher, runs the block in the caller's context, and dismisses it in finally. The dialog
 * therefore closes whether the block returns, throws or is cancelled.
 */
@file:JvmName("LoadingKt")

package com.galnotra.sdk.base.ui

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun Context.showLoading(
    message: CharSequence = "",
    cancelable: Boolean = true,
    startDelay: Long = 150L
): Loading = Loading(this, message, cancelable, startDelay).apply { show() }

suspend fun <T> Context.runLoading(
    message: CharSequence = "",
    cancelable: Boolean = true,
    startDelay: Long = 150L,
    block: suspend () -> T
): T {
    val loading = withContext(Dispatchers.Main.immediate) {
        Loading(this@runLoading, message, cancelable, startDelay).apply { show() }
    }
    return try {
        // The block runs in the caller's context, not on the main dispatcher.
        block()
    } finally {
        loading.dismiss()
    }
}

/**
 * When true, the dialog uses runLoading's defaults: an empty message, cancelable, and a 150 ms
 * delay.
 */
suspend inline fun <T> Context.mayRunLoading(showLoading: Boolean, noinline block: suspend () -> T): T =
    if (showLoading) runLoading(block = block) else block()

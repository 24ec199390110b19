/*
 * Counts login aborts so a Watcher, which snapshots the count when created, can tell whether any
 * abort happened since.
 */
package com.galnotra.sdk.account.notification

internal object LoginAbortSignal {

    @Volatile
    private var abortCount = 0

    class Watcher internal constructor() {
        private val snapshot: Int = abortCount
        val aborted: Boolean get() = abortCount != snapshot
    }

    fun newWatcher(): Watcher = Watcher()

    fun markAborted() {
        abortCount++
    }
}

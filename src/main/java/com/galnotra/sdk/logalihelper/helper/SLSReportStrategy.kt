/*
 * Buffers report functions until initialization is signalled, then runs them one at a time, in
 * send order, on a single IO coroutine. The channel is never closed here, so the draining loop
 * keeps running after the backlog and runs later sends as they arrive.
 */
package com.galnotra.sdk.logalihelper.helper

import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.logalihelper.logInterface.SLSReportFunction
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

object SLSReportStrategy {
    private const val TAG = "SLSReportStrategy"
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * A capacity of Int.MAX_VALUE makes the buffer unbounded, so trySend does not fail for lack of
     * room.
     */
    internal val unReportFuncs: Channel<SLSReportFunction> = Channel(Int.MAX_VALUE)
    private val hasInit = AtomicBoolean(false)

    fun notifyInitFinish() {
        // The compare-and-set lets only the first call start the consumer, so a second call cannot
        // start another loop and run functions twice.
        if (hasInit.compareAndSet(false, true)) {
            LLog.d(TAG, "notifyInitFinish")
            scope.launch {
                for (f in unReportFuncs) {
                    // Each call is wrapped on its own, so one function throwing an Exception does
                    // not stop the ones queued after it.
                    try {
                        f.invoke()
                    } catch (e: Exception) {
                        LLog.e(TAG, "report func error", e)
                    }
                }
            }
        }
    }

    fun send(reportFunction: SLSReportFunction) {
        // Never blocks; before notifyInitFinish the function just waits in the channel.
        unReportFuncs.trySend(reportFunction)
    }
}

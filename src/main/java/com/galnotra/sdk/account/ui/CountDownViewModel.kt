/*
 * Publishes a whole-second countdown toward a target time on the elapsed-realtime clock through
 * countDownSecFlow, updating about once a second in viewModelScope. Starting a new countdown
 * cancels the previous job, so only one loop writes the flow at a time.
 */
package com.galnotra.sdk.account.ui

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn

class CountDownViewModel : ViewModel() {
    private var countDownJob: Job? = null
    val countDownSecFlow = MutableStateFlow(0)

    fun startCountDownUntil(endTime: Long) {
        countDownJob?.cancel()
        countDownJob = flow<Unit> {
            do {
                // Integer division truncates: 1999 ms left shows 1, and 999 ms shows 0, which ends
                // the loop after 0 is emitted.
                var remaining = (endTime - now()).coerceAtLeast(0)
                remaining /= 1000
                countDownSecFlow.value = remaining.toInt()
                if (remaining <= 0) {
                    break
                }
                // Each tick recomputes from the clock, so late wakeups do not build up drift.
                delay(1000)
            } while (true)
        }.launchIn(viewModelScope)
    }

    fun startCountDown(sec: Int = 60) {
        // With sec = 60 the target is 60000 ms ahead; if one millisecond passes before the first
        // tick, 59999 / 1000 emits 59.
        startCountDownUntil(now() + sec * 1000L)
    }

    private fun now(): Long {
        // This clock counts since boot, including deep sleep, and does not change when the
        // wall-clock time is changed.
        return SystemClock.elapsedRealtime()
    }

}

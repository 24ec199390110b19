package com.galnotra.sdk.base.coroutine

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** Emits after initialDelay ms and then every period ms, until the collector is cancelled. */
fun tickerFlow(period: Long, initialDelay: Long = 0L): Flow<Unit> = flow {
    delay(initialDelay)
    while (true) {
        emit(Unit)
        delay(period)
    }
}

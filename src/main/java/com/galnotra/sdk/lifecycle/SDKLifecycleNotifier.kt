/*
 * Tracks the SDK's lifecycle as a StateFlow of SDKState, holding the current state and a growing
 * list of segment strings, and notifies registered interceptors around each state change.
 * Interceptors sit in a priority queue and are filtered by the states they observe, then sorted by
 * ascending priority on each change. State changes go through a Transaction, which snapshots the
 * whole SDKState when it is created. If the transaction block throws, that snapshot is written
 * back.
 */
package com.galnotra.sdk.lifecycle

import com.galnotra.sdk.base.coroutine.CloseableCoroutineScope
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.util.concurrent.PriorityBlockingQueue

/**
 * Default implementation
 */
class SDKLifecycleNotifier(override val sdkContext: SDKContext) : SDKLifecycle {

    override val lifecycleScope: CloseableCoroutineScope = CloseableCoroutineScope("LilithSDK")

    override val lifecycleState: SDKLifecycle.State
        get() = mStateFlow.value.state

    private val mStateFlow: MutableStateFlow<SDKState> = MutableStateFlow(SDKState(SDKLifecycle.State.None))
    override val stateFlow: StateFlow<SDKState>
        get() = mStateFlow

    /**
     * Iteration order of a PriorityBlockingQueue is not sorted, so readers sort a copy instead of
     * iterating this directly.
     */
    private val mInterceptors = PriorityBlockingQueue<SDKLifecycleInterceptor>(8) { o1, o2 -> o1.priority - o2.priority }

    @Synchronized
    override fun addLifecycleInterceptor(interceptor: SDKLifecycleInterceptor) {
        mInterceptors.put(interceptor)
    }

    @Synchronized
    override fun removeLifecycleInterceptor(interceptor: SDKLifecycleInterceptor) {
        mInterceptors.remove(interceptor)
    }

    /**
     * Relies on the ordering of SDKLifecycle.State, so a later state counts as reaching every
     * earlier one.
     */
    override fun stateAtLease(state: SDKLifecycle.State): Boolean {
        return lifecycleState >= state
    }

    /**
     * The compare-and-set loop retries on a concurrent update so no segment is lost. The list is
     * copied, so earlier SDKState values keep their old segments; for example [a] plus "b" gives
     * [a, b].
     */
    override fun emitSegment(segment: String) {
        while (true) {
            val oldValue = mStateFlow.value
            val newValue = oldValue.copy(segments = oldValue.segments.toMutableList().apply {
                add(segment)
            })
            if (mStateFlow.compareAndSet(oldValue, newValue)) {
                break
            }
        }
    }

    /**
     * Closes the scope, drops every interceptor and returns to State.None with no segments.
     */
    fun destroy() {
        lifecycleScope.close()
        synchronized(mInterceptors) { mInterceptors.clear() }

        // reset to the initial state, dropping all segments
        while (true) {
            val oldValue = mStateFlow.value
            val newValue = SDKState(SDKLifecycle.State.None)
            if (mStateFlow.compareAndSet(oldValue, newValue)) {
                break
            }
        }
    }

    /**
     * On any Throwable the flow is restored to the snapshot taken when the Transaction was built,
     * and then the error is rethrown.
     */
    fun <T> runTransactionBlocking(block: Transaction.() -> T): T {
        var transaction: Transaction? = null
        try {
            transaction = Transaction(this)
            return block(transaction)
        } catch (t: Throwable) {
            LLog.e(SDKLifecycle.TAG, "runTransactionBlocking error! transaction=$transaction")
            transaction?.revokeState()
            throw t
        }
    }

    /**
     * Failures are returned inside the Result rather than thrown, after the snapshot is restored.
     */
    suspend fun <T> runTransaction(block: suspend Transaction.() -> T): Result<T> {
        var transaction: Transaction? = null
        return runCatching {
            Transaction(this).also { transaction = it }.run { block(this) }
        }.onFailure {
            LLog.e(SDKLifecycle.TAG, "runTransaction error! transaction=$transaction")
            transaction?.revokeState()
        }
    }


    /**
     * Returns only the interceptors whose observeStates contain newState, with the lowest priority
     * value first.
     */
    private fun getInterceptorsOrdered(newState: SDKLifecycle.State): List<SDKLifecycleInterceptor> = synchronized(mInterceptors) {
        mInterceptors.toList().filter { newState in it.observeStates }.sortedBy { it.priority }
    }

    /**
     * Setting the current state again does nothing. The interceptor list is taken once, so the
     * before and after hooks reach the same set. If a beforeStateChange call throws, the state is
     * left unchanged.
     */
    private fun setCurrentState(newState: SDKLifecycle.State, data: Any? = null) {
        val oldState = mStateFlow.value.state
        if (newState == oldState) return

        val stateData = SDKLifecycleInterceptor.StateChangeData(oldState, newState, data)

        val interceptors = getInterceptorsOrdered(newState)
        // notify on before state change (synchronous)
        interceptors.forEach { it.beforeStateChange(stateData, this) }

        // update current state
        while (true) {
            val oldValue = mStateFlow.value
            val newValue = oldValue.copy(state = newState)
            if (mStateFlow.compareAndSet(oldValue, newValue)) {
                break
            }
        }

        // notify on state change (synchronous)
        interceptors.forEach { it.onStateChanged(stateData, this) }
    }

    /**
     * Same order as setCurrentState, but async interceptors are suspended on and the others are
     * called synchronously.
     */
    private suspend fun setCurrentStateAsync(newState: SDKLifecycle.State, data: Any? = null) {
        val oldState = mStateFlow.value.state
        if (newState == oldState) return

        val stateData = SDKLifecycleInterceptor.StateChangeData(oldState, newState, data)

        val interceptors = getInterceptorsOrdered(newState)
        // notify on before state change (asynchronous)
        interceptors.forEach {
            if (it is SDKLifecycleAsyncInterceptor) it.beforeStateChangeAsync(stateData, this)
            else it.beforeStateChange(stateData, this)
        }

        // update current state
        while (true) {
            val oldValue = mStateFlow.value
            val newValue = oldValue.copy(state = newState)
            if (mStateFlow.compareAndSet(oldValue, newValue)) {
                break
            }
        }

        // notify on state change (asynchronous)
        interceptors.forEach {
            if (it is SDKLifecycleAsyncInterceptor) it.onStateChangedAsync(stateData, this)
            else it.onStateChanged(stateData, this)
        }
    }

    class Transaction(private val sdkLifecycle: SDKLifecycleNotifier) {

        /**
         * The snapshot holds both the state and the segments, so revoking it also drops segments
         * emitted during the transaction.
         */
        private val startState = sdkLifecycle.mStateFlow.value

        /**
         * Throws IllegalStateException unless the current state equals state; without msg the
         * message names both states.
         */
        fun checkState(state: SDKLifecycle.State, msg: String? = null) {
            val curState = sdkLifecycle.mStateFlow.value.state
            if (curState != state) throw IllegalStateException(msg ?: "current state: $curState, expect: $state")
        }

        fun setCurrentState(newState: SDKLifecycle.State, data: Any? = null) {
            sdkLifecycle.setCurrentState(newState, data)
        }

        suspend fun setCurrentStateAsync(newState: SDKLifecycle.State, data: Any? = null) {
            sdkLifecycle.setCurrentStateAsync(newState, data)
        }

        internal fun revokeState() {
            sdkLifecycle.mStateFlow.value = startState
        }

        override fun toString(): String {
            return "Transaction(curState=${sdkLifecycle.mStateFlow.value.state}, startState=${startState.state})"
        }
    }

}

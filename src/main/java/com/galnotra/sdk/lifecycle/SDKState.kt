/*
 * Immutable snapshot of a lifecycle state plus its ordered segments; currentSegment is the last
 * one, or null if none.
 */
package com.galnotra.sdk.lifecycle

data class SDKState(val state: SDKLifecycle.State, val segments: List<String> = listOf()) {

    val currentSegment: String?
        get() = segments.lastOrNull()

}

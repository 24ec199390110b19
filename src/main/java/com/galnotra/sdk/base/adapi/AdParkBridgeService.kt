package com.galnotra.sdk.base.adapi

import android.net.Uri

/**
 * The ad kit as the rest of the SDK sees it (registered by the ad kit's module loader): events
 * and lifecycle actions go in by name, and it tells the launch uri and its version.
 */
interface AdParkBridgeService {
    /** Hands an action ("login", "register", "track_event", "activity_resume", ...) to the ad kit. */
    fun dispatch(action: String, params: Map<String, Any?>)

    fun dispatch(action: String) = dispatch(action, emptyMap())

    /** The uri that launched the game, or null. */
    val launchUri: Uri?

    fun getAdVersion(): String
}

/*
 * Sealed base for ad events, carrying optional mutable string parameters.
 */
package com.galnotra.sdk.adkit

sealed class AdBaseEvent(var params: Map<String, String>? = null)

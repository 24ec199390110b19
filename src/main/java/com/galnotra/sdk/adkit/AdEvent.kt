/*
 * Named ad event; equality and hashing ignore the inherited params.
 */
package com.galnotra.sdk.adkit

data class AdEvent(
    val eventName: String,
) : AdBaseEvent()

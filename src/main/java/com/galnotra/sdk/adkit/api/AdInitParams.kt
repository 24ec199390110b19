/*
 * Bundles optional identifiers supplied at init, each defaulting to null.
 */
package com.galnotra.sdk.adkit.api

data class AdInitParams(
    val firebaseId: String? = null,
    val fbAttributionInfo: String? = null,
    val oaId: String? = null,
    val dapInfo: String? = null,
)

/*
 * Holds an optional button title and the action run on click.
 */
package com.galnotra.sdk.webkit

data class LLWebButtonConfig(
    val title: String? = null,
    val click: () -> Unit
)

/*
 * A plain text share that carries only its content string.
 */
package com.galnotra.sdk.webkit

data class SimpleShareText(val content: String) : WebShareText()

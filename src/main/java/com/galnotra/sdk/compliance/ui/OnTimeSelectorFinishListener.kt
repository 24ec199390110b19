/*
 * A callback that receives the chosen date as a string.
 */
package com.galnotra.sdk.compliance.ui

interface OnTimeSelectorFinishListener {
    fun onSelected(date: String)
}

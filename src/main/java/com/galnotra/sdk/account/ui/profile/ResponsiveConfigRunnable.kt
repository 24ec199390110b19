/*
 * When run, it passes view's current width and height to the fragment's layout controller and then
 * realigns the dividers.
 */
package com.galnotra.sdk.account.ui.profile

import android.view.View

internal class ResponsiveConfigRunnable(
    private val doOnPreDrawView: View,
    private val fragment: ProfileFragmentNew,
    private val view: View,
) : Runnable {
    override fun run() {
        fragment.layoutController.onSizeChanged(view.width, view.height)
        // This runs after onSizeChanged, so realignment sees any layout change that call made.
        fragment.realignDividers()
    }
}

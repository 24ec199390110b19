/*
 * When run, asks the fragment's layout controller to re-check whether the floating back button
 * shows.
 */
package com.galnotra.sdk.account.ui.profile

import android.view.View

internal class ProfileFragmentNewUpdateViewRunnable(
    private val view: View,
    private val fragment: ProfileFragmentNew,
) : Runnable {
    override fun run() {
        fragment.layoutController.refreshFloating()
    }
}

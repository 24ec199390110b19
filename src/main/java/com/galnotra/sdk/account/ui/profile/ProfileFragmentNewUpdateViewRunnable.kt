package com.galnotra.sdk.account.ui.profile

import android.view.View

internal class ProfileFragmentNewUpdateViewRunnable(
    private val view: View,
    private val pfn: ProfileFragmentNew,
) : Runnable {
    /**
     * Each run only delegates to the layout controller to refresh the floating views.
     */
    override fun run() {
        pfn.layoutController.refreshFloating()
    }
}

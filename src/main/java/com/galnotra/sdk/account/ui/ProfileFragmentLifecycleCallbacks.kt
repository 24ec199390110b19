package com.galnotra.sdk.account.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.galnotra.sdk.account.ui.profile.consumeSystemBarsAsPadding

/** Keeps every profile page clear of the system bars and display cutout. */
internal class ProfileFragmentLifecycleCallbacks : FragmentManager.FragmentLifecycleCallbacks() {
    override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
        v.consumeSystemBarsAsPadding()
    }
}

/*
 * Function object that returns the fragment it was built with on every call.
 */
package com.galnotra.sdk.account.ui.profile

import androidx.fragment.app.Fragment

internal class FragmentOwnerProducer(private val fragment: Fragment) : () -> Fragment by { fragment }

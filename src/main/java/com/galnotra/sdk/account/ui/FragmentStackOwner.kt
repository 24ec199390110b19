package com.galnotra.sdk.account.ui

/** An activity whose pages are kept by a [FragmentStackManager]. */
interface FragmentStackOwner {
    val fragmentStackManager: FragmentStackManager
}

/*
 * Exposes the fragment view model's reload as a suspend callable object.
 */
package com.galnotra.sdk.account.ui.profile

/** Triggers a profile reload. */
internal class ReloadProfileAction(private val fragment: ProfileFragmentNew) {
    suspend operator fun invoke() = fragment.viewModel.reload()
}

/*
 * Lets a flow of UserProfileUiState be collected straight into the fragment, handing each emitted
 * state to updateView.
 */
package com.galnotra.sdk.account.ui.profile

import kotlinx.coroutines.flow.FlowCollector

internal class UserProfileCollector(
    private val fragment: ProfileFragmentNew,
) : FlowCollector<UserProfileUiState> {
    override suspend fun emit(value: UserProfileUiState): Unit = fragment.updateView(value)
}

/*
 * Models the three screens the profile page can show: Loading before the first reload, NotLoggedIn
 * when there is no current user, and Data with the snapshot reload builds.
 */
package com.galnotra.sdk.account.ui.profile

import com.galnotra.sdk.common.constant.LoginType

internal sealed class UserProfileUiState {

    object Loading : UserProfileUiState()

    object NotLoggedIn : UserProfileUiState()

    /**
     * hasVipRedPoint is the only var, so it can change on an already published instance without
     * the state flow emitting a new value.
     */
    data class Data(
        val settings: ProfilePageSettings,
        val appUid: String,
        val isIdentified: Boolean,
        val loginTime: Long,
        val loginPlace: String,
        val phone: String?,
        val email: String?,
        var hasVipRedPoint: Boolean = false,
        val isGuest: Boolean = false,
        val hasPass: Boolean = false,
        val boundLoginTypes: Set<LoginType> = emptySet(),
        val availableLoginTypes: List<LoginType> = emptyList(),
        val identifyName: String? = "",
        val identifyId: String? = "",
    ) : UserProfileUiState() {
        /** Clears the red point this state carries; the screen queries it again when it renders. */
        fun resetRedPoint() {
            // Changes this instance only; the next reload recomputes the flag from the VIP info.
            hasVipRedPoint = false
        }
    }

}

package com.galnotra.sdk.account.ui

import com.galnotra.sdk.account.ui.login.SilentLoginState
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.constant.LoginType
import kotlinx.coroutines.flow.FlowCollector

/**
 * Hands the outcome of a silent login on: success, the switch-account screen, or a cancel. Idle
 * and Loading change nothing.
 */
internal class SilentLoginCollector(
    private val onLoginSuccess: (User, LoginType) -> Unit,
    private val showSwitchAccount: () -> Unit,
    private val onLoginCancel: () -> Unit,
) : FlowCollector<SilentLoginState> {
    override suspend fun emit(value: SilentLoginState) {
        when (value) {
            is SilentLoginState.Success -> onLoginSuccess(value.user, value.type)
            SilentLoginState.ShowSwitchAccount -> showSwitchAccount()
            SilentLoginState.Cancelled -> onLoginCancel()
            else -> Unit
        }
    }
}

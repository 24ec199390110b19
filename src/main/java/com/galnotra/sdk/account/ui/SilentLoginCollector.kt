package com.galnotra.sdk.account.ui

import com.galnotra.sdk.account.ui.login.SilentLoginState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Hands the outcome of the silent login that [activity] falls back to on to it: success, the
 * switch-account screen, or a cancel. Idle and Loading change nothing.
 */
internal class SilentLoginCollector(private val activity: ChannelLoginActivity) : FlowCollector<SilentLoginState> {
    override suspend fun emit(value: SilentLoginState) {
        when (value) {
            is SilentLoginState.Success -> activity.onLoginSuccess(value.user, value.type)
            SilentLoginState.ShowSwitchAccount -> activity.showSwitchAccount()
            SilentLoginState.Cancelled -> activity.onLoginCancel()
            else -> Unit
        }
    }
}

package com.galnotra.sdk.account.ui.login

import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.constant.LoginType

/**
 * 静默登录状态
 *
 * @see SilentLoginBLoC
 */
sealed class SilentLoginState {
    /** 初始状态 */
    object Idle : SilentLoginState()

    /** 静默登录中 */
    object Loading : SilentLoginState()

    /** 登录成功 */
    data class Success(val user: User, val type: LoginType) : SilentLoginState()

    /** 静默登录失败，显示选择账号页面 */
    object ShowSwitchAccount : SilentLoginState()

    /** 用户取消了登录 */
    object Cancelled : SilentLoginState()
}

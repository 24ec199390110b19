package com.galnotra.sdk.account.ui.login

import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.base.strategy.login.LoginPluginManager
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog

/**
 * Login without the login panel: Play Games sign-in first, then quick (guest) login, each only when
 * this build can use it and the saved user, if any, logged in the same way.
 */
object PgsOrQuickLogin {
    private const val TAG = "PgsOrQuickLogin"

    private val TYPES = listOf(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN, LoginType.TYPE_QUICK_LOGIN)

    /**
     * Starts the login through [login] and returns true, or returns false when neither way
     * applies, so the caller shows its account screen.
     */
    fun tryPgsOrQuickLogin(login: Login, user: AutoLoginUser?, reLogin: Boolean): Boolean {
        val plugins = LoginPluginManager.getInstance()
        val type = TYPES.firstOrNull { (user == null || user.loginType == it) && plugins.isLoginValid(it) }
        LLog.d(TAG, "tryPgsOrQuickLogin: savedType=${user?.loginType}, reLogin=$reLogin, type=$type")
        type ?: return false
        login.loginThirdParty(type)
        return true
    }
}

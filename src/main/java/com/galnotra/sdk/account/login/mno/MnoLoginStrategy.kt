/*
 * Gets a one-key carrier auth token from the injected OneKeyLoginAuthService and turns it into
 * login fields for the base strategy. setAuthManager must be called before doPreLogin, or
 * pre-login finishes at once with failure code -22. A failed page launch, a token, an auth failure
 * or a cancel each end in a single notifyPreLoginFinish call; a successful launch reports nothing
 * itself and waits for one of the later callbacks.
 */
package com.galnotra.sdk.account.login.mno

import android.app.Activity
import com.galnotra.sdk.account.interfaces.account.OneKeyAuthListener
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginAuthService
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy
import com.galnotra.sdk.common.constant.CommonErrorConstants
import com.galnotra.sdk.common.constant.LoginType

class MnoLoginStrategy(
    activity: Activity?,
    type: LoginType,
    listener: BaseLoginStrategy.PreLoginListener?
) : BaseLoginStrategy(activity, type, listener) {

    /**
     * Null until setAuthManager is called; read on each doPreLogin.
     */
    private var authManager: OneKeyLoginAuthService? = null

    override fun doPreLogin(loginInfo: MutableMap<String, String>) {
        if (authManager == null) {
            notifyPreLoginFinish(false, -22, loginInfo)
        } else {
            authManager!!.launchAuthPage(object : OneKeyAuthListener {
                override fun onLaunchAuthPage(success: Boolean) {
                    if (success) {
                        // A successful launch only means the page is showing; the result arrives
                        // later through onAuthSuccess, onAuthFailed or onAuthCanceled.
                        return
                    }

                    notifyPreLoginFinish(
                        false,
                        CommonErrorConstants.ERR_MNO_LOGIN_LAUNCH_AUTH_PAGE_FAIL,
                        loginInfo
                    )
                }

                override fun onAuthSuccess(token: String) {
                    // The token goes in as the password and player_id is blanked, so the login
                    // relies on the carrier token alone; auth_type comes from the LoginType given
                    // at construction.
                    loginInfo["player_id"] = ""
                    loginInfo["pass"] = token
                    loginInfo["auth_type"] = type.authType.toString()
                    loginInfo["login_mode"] = "2"

                    notifyPreLoginFinish(true, 0, loginInfo)
                }

                override fun onAuthFailed() {
                    notifyPreLoginFinish(
                        false,
                        CommonErrorConstants.ERR_MNO_LOGIN_GET_AUTH_FAIL,
                        loginInfo
                    )
                }

                override fun onAuthCanceled() {
                    // Cancel is reported with its own code, -20, separate from the auth failure
                    // code.
                    notifyPreLoginFinish(false, -20, loginInfo)
                }
            })
        }
    }

    /**
     * Passing null makes the next doPreLogin fail immediately.
     */
    fun setAuthManager(authManager: OneKeyLoginAuthService?) {
        this.authManager = authManager
    }
}

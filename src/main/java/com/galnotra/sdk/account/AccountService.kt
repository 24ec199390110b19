/*
 * Combines the login, binding, code-sending, password, account-check, activation, cancellation and
 * authorization contracts into one service. It adds queries for the current, cached and auto-login
 * users and the current role. Callers get all account features through this single type, while
 * each part can still be used on its own as its narrower interface.
 */
package com.galnotra.sdk.account

import android.app.Activity
import com.galnotra.sdk.account.interfaces.account.IActiveAccount
import com.galnotra.sdk.account.interfaces.account.IAuthorization
import com.galnotra.sdk.account.interfaces.account.IBind
import com.galnotra.sdk.account.interfaces.account.ICancelAccount
import com.galnotra.sdk.account.interfaces.account.ICheckAccount
import com.galnotra.sdk.account.interfaces.account.ILogin
import com.galnotra.sdk.account.interfaces.account.IPassword
import com.galnotra.sdk.account.interfaces.account.ISendCode
import com.galnotra.sdk.base.model.RoleInfo
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.constant.LoginType

interface AccountService : ILogin, IBind, ISendCode, IPassword, ICheckAccount,
    IActiveAccount, ICancelAccount, IAuthorization {
    /**
     * The map may be null, so implementations must accept a call that sets no parameters.
     */
    fun presetReqParams(params: Map<String, String>?)

    /**
     * Nullable, so callers must handle there being no auto-login user.
     */
    fun getAutoLoginUser(): User?
    fun getLilithBindAccount(): String?
    fun isLoginValid(loginType: LoginType): Boolean
    /**
     * Returns a list, so callers can iterate it directly; only getCurrentUser and the other
     * nullable getters need null checks.
     */
    fun getAvailableLoginTypes(): List<LoginType>
    fun getCurrentUser(): User?
    fun isForbiddenLoginOrRegister(): Boolean

    /**
     * Nullable like getCurrentUser, so callers must handle there being no role.
     */
    fun getCurrentRoleInfo(): RoleInfo?

    fun getCachedLoginUsers(): List<User>

    /**
     * Takes a nullable Activity, so implementations cannot rely on one being present.
     */
    fun initWeibo(activity: Activity?)
}

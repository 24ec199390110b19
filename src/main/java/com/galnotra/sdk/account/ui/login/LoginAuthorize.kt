package com.galnotra.sdk.account.ui.login

import android.app.Activity
import android.os.Bundle
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.authorize
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.constant.LoginType

/**
 * Authorizes this third-party login type for [context]'s login on [activity]; the result goes
 * into the login params.
 */
internal suspend fun LoginType.authParams(
    context: Login,
    activity: Activity,
    loginAction: Int = 0,
    params: Bundle? = null,
): AuthorizationParams =
    ServiceManager.getInstance().require(AccountService::class.java).authorize(activity, this, loginAction, params)

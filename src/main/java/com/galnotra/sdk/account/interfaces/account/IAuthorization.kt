/*
 * Declares two forms of authorization; both return a Task and report AuthorizationParams, or a
 * Unit error, to the callback.
 */
package com.galnotra.sdk.account.interfaces.account

import android.app.Activity
import android.os.Bundle
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

/**
 * Gets the third-party authorization (uid, token) of a login type, without logging in.
 */
interface IAuthorization {
    fun authorize(
        activity: Activity?,
        loginType: LoginType?,
        callback: ResultCallback<AuthorizationParams, Unit>?
    ): Task

    /**
     * This form needs a non-null activity and login type and also takes an action code and a
     * Bundle of extras.
     */
    fun authorize(
        activity: Activity,
        loginType: LoginType,
        action: Int,
        params: Bundle?,
        callback: ResultCallback<AuthorizationParams, Unit>?
    ): Task
}

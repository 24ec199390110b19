/*
 * Asks the login strategy registered for a type to run its re-auth action, and reports the result
 * through a PreAuthListener that wraps the caller's callback. A null activity or type, or a type
 * with no strategy, fails at once. No SDK server login takes place.
 */
package com.galnotra.sdk.account.base.impl

import android.app.Activity
import android.os.Bundle
import com.galnotra.sdk.account.interfaces.account.IAuthorization
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.account.login.mno.PreAuthListener
import com.galnotra.sdk.base.strategy.login.LoginPluginManager
import com.galnotra.sdk.common.constant.CommonErrorConstants
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.EmptyTask
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

/**
 * Gets a third-party authorization through the login strategy registered for the type (its
 * re-auth action), without logging in to the SDK server.
 */
class AuthorizationImpl : IAuthorization {

    override fun authorize(
        activity: Activity?,
        loginType: LoginType?,
        callback: ResultCallback<AuthorizationParams, Unit>?
    ): Task {
        // Either null fails with the activity-null error code, even when only the type is missing.
        if (activity == null || loginType == null) {
            callback?.onComplete(
                CallResult.Error(CommonErrorConstants.ERR_LOGIN_ACTIVITY_NULL, "authorize: activity or login type is null", Unit)
            )
            return EmptyTask
        }
        // This short form runs re-auth action 0 with no extra params.
        return authorize(activity, loginType, 0, null, callback)
    }

    override fun authorize(
        activity: Activity,
        loginType: LoginType,
        action: Int,
        params: Bundle?,
        callback: ResultCallback<AuthorizationParams, Unit>?
    ): Task {
        // A null callback is replaced by a no-op, so the strategy always has a listener to report
        // to.
        val listener = PreAuthListener(callback ?: ResultCallback { })
        val strategy = LoginPluginManager.getInstance().getLoginStrategy(activity, loginType, listener)
        if (strategy == null) {
            callback?.onComplete(
                CallResult.Error(CommonErrorConstants.ERR_LOGIN_NO_STRATEGY, "authorize: no strategy for $loginType", Unit)
            )
            return EmptyTask
        }
        // The result comes later through the listener; the returned EmptyTask does not control it.
        strategy.startActionReAuth(action, params)
        return EmptyTask
    }
}

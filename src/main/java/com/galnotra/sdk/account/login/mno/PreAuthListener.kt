package com.galnotra.sdk.account.login.mno

import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParamsImpl
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback

/**
 * Turns the pre-login result of a strategy into its authorization params (the info it collected:
 * player_id, pass, auth_type, ...), or into the strategy's error code.
 */
internal class PreAuthListener(
    private val callback: ResultCallback<in AuthorizationParams, Unit>
) : BaseLoginStrategy.PreLoginListener {

    override fun onSuccess(errCode: Int, info: Map<String, String>?, strategy: BaseLoginStrategy) {
        callback.onComplete(CallResult.Success(AuthorizationParamsImpl(info.orEmpty(), strategy)))
    }

    override fun onFail(errCode: Int, info: Map<String, String>?, strategy: BaseLoginStrategy?) {
        callback.onComplete(CallResult.Error(errCode, "mno pre auth failed", Unit))
    }
}

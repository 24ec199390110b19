/*
 * Runs account binding for a screen. bindThirdParty first authorizes with the chosen login type
 * under a loading indicator. It then wraps the result in abroad or domestic params, depending on
 * SDKConfig.isForeign, and passes it to the same bind step that bind uses directly. Each start
 * cancels the previous job, and the caller learns the outcome through onBindSuccess or onBindFail;
 * pgsPlayerId is separate state filled from the current user on demand.
 */
package com.galnotra.sdk.account.ui.bind

import android.app.Activity
import android.os.Bundle
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.abroad.bean.ThirdAbroadParams
import com.galnotra.sdk.account.authorize
import com.galnotra.sdk.account.bind
import com.galnotra.sdk.account.domestic.params.DomesticThirdPartyParams
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.account.ui.BindErrorHelper
import com.galnotra.sdk.account.ui.ThirdPartyAuthErrorHelper
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.spi.inject
import com.galnotra.sdk.base.ui.runLoading
import com.galnotra.sdk.common.constant.CommonErrorConstants
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.core.async.GeneralException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * 绑定工具类
 * ```
 * val bind = Bind(
 *      activity, lifecycleScope,
 *      onBindSuccess = { _, _ ->  },
 *      onBindFail = { _, _->  }
 * )
 * .bindThirdParty(LoginType.Facebook)
 * ```
 * @param activity Activity
 * @param lifecycleScope lifecycleScope
 * @param onBindSuccess 绑定成功回调
 * @param onBindFail 绑定失败回调
 */
class Bind(
    val activity: Activity,
    val lifecycleScope: CoroutineScope,
    val onBindSuccess: (User, params: IAccountParams) -> Unit,
    val onBindFail: (Throwable, params: IAccountParams) -> Unit
) {

    /**
     * Latest launched operation, kept so the next request can cancel it.
     */
    private var job: Job? = null

    private val _pgsPlayerId = MutableStateFlow<String?>(null)

    /** The Play Games Services identity bound to the current user, null when none is known. */
    val pgsPlayerId: StateFlow<String?> = _pgsPlayerId

    /** Reads the bound PGS identity from the current user; a known value is kept unless [refresh]. */
    fun getPgsPlayerId(refresh: Boolean) {
        // Without refresh, only a non-null cached value short-circuits; a null value is read again
        // every call.
        if (!refresh && _pgsPlayerId.value != null) return
        // An empty bindPGSName is stored as null, so an empty name and a missing one both mean no
        // identity.
        _pgsPlayerId.value = accountService.getCurrentUser()?.userInfo?.bindPGSName?.takeIf { it.isNotEmpty() }
    }

    private fun launch(block: suspend CoroutineScope.() -> Unit) {
        // A second request abandons a running authorize or bind; the resulting
        // CancellationException is rethrown by the do-steps, not reported as a failure.
        job?.cancel()
        job = lifecycleScope.launch(block = block)
    }

    /**
     * 请求绑定第三方授权
     */
    fun bindThirdParty(loginType: LoginType) {
        launch {
            doBindThirdParty(loginType)
        }
    }

    /**
     * 手动传入参数绑定
     */
    fun bind(params: IAccountParams) {
        launch {
            doBind(params)
        }
    }

    private suspend fun doBindThirdParty(loginType: LoginType) {
        val authResult = try {
            // The bundle tags the authorization with auth_scene "bind".
            activity.runLoading {
                accountService.authorize(
                    activity, loginType, initParams = Bundle().apply { putString("auth_scene", "bind") }
                )
            }
        } catch (e: Throwable) {
            // Cancellation is passed on; any other authorize failure shows an auth error and
            // returns without calling onBindFail.
            if (e is CancellationException) throw e
            ThirdPartyAuthErrorHelper.showAuthFail(activity, e, loginType)
            return
        }
        val params = if (SDKConfig.isForeign()) {
            ThirdAbroadParams(loginType, authResult)
        } else {
            DomesticThirdPartyParams(loginType, authResult)
        }
        doBind(params)
    }

    private suspend fun doBind(params: IAccountParams) {
        try {
            activity.runLoading {
                accountService.bind(activity, params)
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            BindErrorHelper.showBindFail(activity, e, params)
            onBindFail(e, params)
            return
        }
        // Success reports the user as read after the bind; if there is none, onBindFail gets
        // ERR_BIND_USER_NULL without showBindFail being called.
        accountService.getCurrentUser()?.let {
            onBindSuccess(it, params)
        } ?: onBindFail(GeneralException(CommonErrorConstants.ERR_BIND_USER_NULL, "null user"), params)
    }

    private val accountService by inject<AccountService>()
}

/*
 * Chooses which bind screen to show and sends the bind request. init picks the initial screen
 * state only once and publishes it through uiState; oneKeyLoginFailed and onUseAnotherPhone later
 * switch it to phone input. Each bind method wraps its phone credential in an IAccountParams and
 * pairs it with the pre-auth params saved by init in a LoginBindAuthParams. It then calls
 * loginOrRegister through suspendCall and returns the outcome as a Result. init must run before
 * any bind call, because _preAuthParams is lateinit.
 */
package com.galnotra.sdk.account.ui.loginbind

import android.app.Activity
import androidx.lifecycle.ViewModel
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.domestic.params.LoginBindAuthParams
import com.galnotra.sdk.account.domestic.params.OneKeyLoginParams
import com.galnotra.sdk.account.domestic.params.PhoneParams
import com.galnotra.sdk.account.domestic.params.PhoneTokenParams
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.account.login.mno.MnoLoginManager
import com.galnotra.sdk.base.spi.inject
import com.galnotra.sdk.lifecycle.SDKUIState
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.suspendCall
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class LoginBindViewModel : ViewModel() {

    private val TAG = "LoginBindViewModel"

    /**
     * The screen renders one of these states, and a null uiState value means init has not chosen
     * one yet.
     */
    sealed class LoginBindUIState

    object OneKeyLoginUIState : LoginBindUIState()

    data class PhoneInputUIState(val phone: String? = null) : LoginBindUIState()

    data class CryptoPhoneUIState(
        val mashPhone: String,
        val cryptoPhone: String,
        val skipPhoneVerify: Boolean,
        val phoneToken: String?,
        val loginName: String?
    ) : LoginBindUIState()

    private val _accountService: AccountService by inject()
    /**
     * Set only by init, so a bind call made before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _preAuthParams: IAccountParams
    private var _newAccount: Boolean = false

    private val _uiState = MutableStateFlow<LoginBindUIState?>(null)
    val uiState: StateFlow<LoginBindUIState?> = _uiState

    fun init(
        preAuthParams: IAccountParams,
        newAccount: Boolean,
        quickLoginCanBind: Boolean,
        skipPhoneVerify: Boolean,
        mashPhone: String?,
        cryptoPhone: String?,
        thirdPartyPhoneToken: String?,
        loginName: String?
    ) {
        // This guard makes init take effect only once. A later call keeps the first state,
        // pre-auth params and newAccount flag, and ignores its own arguments.
        if (_uiState.value != null) {
            LLog.d(TAG, "initPhoneState: _uiState has initialized")
            return
        }
        this._preAuthParams = preAuthParams
        this._newAccount = newAccount

        // Both phone forms must be non-blank; if either one is missing, the choice falls through
        // to the one-key availability check.
        if (!mashPhone.isNullOrBlank() && !cryptoPhone.isNullOrBlank()) {
            // For example, if both phones are given but quickLoginCanBind is false, the state
            // becomes an empty PhoneInputUIState and the one-key check is skipped.
            if (quickLoginCanBind) {
                _uiState.value = CryptoPhoneUIState(
                    mashPhone,
                    cryptoPhone,
                    skipPhoneVerify,
                    thirdPartyPhoneToken,
                    loginName
                )
                return
            } else {
                // 显示电话号码输入 UI
                _uiState.value = PhoneInputUIState()
                return
            }
        }

        // A null authService counts as unavailable.
        val canOneKey =
            MnoLoginManager.instance.authService?.isAvailable() ?: false
        if (canOneKey)
            _uiState.value = OneKeyLoginUIState
        else
            _uiState.value = PhoneInputUIState()
    }

    fun oneKeyLoginFailed() {
        _uiState.value = PhoneInputUIState()
    }

    fun onUseAnotherPhone() {
        _uiState.value = PhoneInputUIState()
    }

    suspend fun bindWithPhone(phone: String, code: String) = bindWithPhoneParams(PhoneParams(phone, code))

    suspend fun bindWithPhoneToken(phone: String, token: String) =
        bindWithPhoneParams(PhoneTokenParams(phone, token))

    /**
     * The raw one-key token is first turned into auth params by MnoLoginManager.
     */
    suspend fun bindWithOneKeyToken(token: String) =
        bindWithPhoneParams(OneKeyLoginParams(MnoLoginManager.instance.createAuthParams(token)))

    /** The request runs on the top activity, where a captcha can show. */
    suspend fun bindWithPhoneParams(
        phoneParams: IAccountParams,
        activity: Activity? = SDKUIState.instance.getTopActivity(),
    ): Result<User> {
        val params = createLoginBindParams(phoneParams)
        // runCatching turns an exception thrown by suspendCall into Result.failure, so callers
        // receive a Result instead of an exception.
        val result = runCatching {
            suspendCall<User, ExtraInfo> { _accountService.loginOrRegister(activity, params, it) }
        }
        result.onSuccess {
            LLog.d(TAG, "bindWithPhoneParams success! ")

        }.onFailure {
            LLog.e(TAG, "bindWithPhoneParams error! ", it)
        }
        return result
    }

    /**
     * 创建登录绑定流程的登录参数
     * @param phoneAuthParams 手机号认证参数
     * @return LoginBindAuthParams
     */
    private fun createLoginBindParams(phoneAuthParams: IAccountParams): IAccountParams {
        // Only the argument order changes: for a new account the phone credential goes first and
        // the pre-auth params second, and otherwise the order is reversed.
        return if (_newAccount) {
            LoginBindAuthParams(
                phoneAuthParams,
                _preAuthParams
            )
        } else {
            LoginBindAuthParams(
                _preAuthParams,
                phoneAuthParams
            )
        }
    }
}

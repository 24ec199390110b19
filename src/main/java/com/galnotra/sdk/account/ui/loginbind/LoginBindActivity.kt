/*
 * Hosts the login-bind flow as a modal activity and reports one outcome back through the callback
 * attached to its launch intent. onCreate checks the static preAuthParams, seeds
 * LoginBindViewModel from the intent arguments and starts collecting its uiState. Each state swaps
 * the content: an operator one-key auth page, a prefilled crypto-phone fragment or a manual
 * phone-input fragment. Every bind path ends in sendResultSuccess, sendResultError or
 * sendResultCanceled, which store mResult and finish. onDestroy then delivers mResult, or a -9
 * cancel if nothing was stored, unless the activity is only being recreated for a configuration
 * change.
 */
package com.galnotra.sdk.account.ui.loginbind

import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.galnotra.sdk.account.interfaces.account.OneKeyAuthListener
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginAuthService
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.account.login.mno.MnoLoginManager
import com.galnotra.sdk.account.ui.CodeVerifyModal
import com.galnotra.sdk.account.ui.OneKeyLoginUIHelper
import com.galnotra.sdk.account.ui.bind.BindCryptoPhoneFragment
import com.galnotra.sdk.account.ui.bind.BindPhoneFragment
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.ui.ModalActivity
import com.galnotra.sdk.base.ui.ResponsiveModalController
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.base.ui.runLoading
import com.galnotra.sdk.base.ui.showLoading
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.getCallback
import com.galnotra.sdk.core.async.toCallResult
import com.galnotra.sdk.lifecycle.SDKUIState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.collectLatest

internal class LoginBindActivity : ModalActivity() {
    companion object {
        /**
         * Must be set by the caller before this activity starts; onCreate fails the whole flow
         * with an error result when it is still null.
         */
        internal var preAuthParams: IAccountParams? = null
    }

    private val responsive by lazy { ResponsiveModalController(this) }


    private val TAG = "LoginBindActivity"

    private val mViewModel by viewModels<LoginBindViewModel>()
    /**
     * Read from the MnoLoginManager singleton on every access, so it can be null and every use
     * goes through a null check.
     */
    private val mOneKeyLoginService: OneKeyLoginAuthService?
        get() = MnoLoginManager.instance.authService
    /**
     * Installed as the auth service's uiDelegate while the one-key state is shown. Closing that
     * page cancels the whole flow, while clearing its input only tells the view model the one-key
     * path failed, letting the flow move to another state.
     */
    private val mOneKeyLoginUIDelegate = OneKeyLoginUIHelper.createBindUIDelegate(
        showBack = true,
        showClose = false,
        showBindTip = true,
        onRequestClose = {
            mOneKeyLoginService?.close()
            sendResultCanceled()
        },
        onClearInput = {
            mViewModel.oneKeyLoginFailed()
        }
    )
    /**
     * Last writer wins: several paths may set this before destruction, and only the value present
     * in onDestroy is delivered.
     */
    private var mResult: CallResult<LoginBindPageResult, ExtraInfo?>? = null


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        responsive.onConfigChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lilith_sdk_login_bind_activity)

        val params = intent.getParcelableExtra<Parcelable>("params") as? LoginBindPageArguments
        val preAuthParams = LoginBindActivity.preAuthParams
        if (preAuthParams == null) {
            LLog.e(TAG, "onCreate: preAuthParams is null")
            sendResultError(IllegalArgumentException("preAuthParams is null"))
            return
        }

        // A recreated instance does not resume an in-progress flow; it reports cancel and finishes
        // instead.
        if (savedInstanceState != null) {
            LLog.w(TAG, "onCreate: savedInstanceState not null, set Cancel result")
            sendResultCanceled()
            return
        }

        // Missing arguments fall back to a new account with no quick-login binding and phone
        // verification required, for example a null params gives newAccount=true,
        // quickLoginCanBind=false, skipPhoneVerify=false.
        mViewModel.init(
            preAuthParams,
            newAccount = params?.newAccount ?: true,
            quickLoginCanBind = params?.phoneCanBind ?: false,
            skipPhoneVerify = params?.skipPhoneVerify ?: false,
            mashPhone = params?.mashPhone,
            cryptoPhone = params?.cryptoPhone,
            thirdPartyPhoneToken = params?.thirdPartyPhoneToken,
            loginName = params?.loginName
        )

        observeViewState()
    }

    override fun onBackPressed() {
        // super is not called; finishing happens through sendResultCanceled so the cancel result
        // is recorded first.
        sendResultCanceled()
    }

    /**
     * Collection pauses while the activity is stopped, and collectLatest cancels an unfinished
     * showOneKeyLoginState when a newer state arrives; its catch block rethrows that cancellation.
     */
    private fun observeViewState() = lifecycleScope.launchWhenStarted {
        mViewModel.uiState.collectLatest {
            when (it) {
                is LoginBindViewModel.CryptoPhoneUIState -> {
                    showCryptoPhoneState(it)
                }
                is LoginBindViewModel.OneKeyLoginUIState -> {
                    showOneKeyLoginState()
                }
                is LoginBindViewModel.PhoneInputUIState -> {
                    showPhoneInputState(it.phone)
                }
                null -> Unit
            }

        }
    }


    private fun showCryptoPhoneState(uiState: LoginBindViewModel.CryptoPhoneUIState) {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.containerFragment)
        // An existing crypto-phone fragment is reused rather than replaced. The callbacks below
        // are reassigned on every state so they capture the latest uiState.
        val cryptoPhoneFragment = currentFragment as? BindCryptoPhoneFragment
            ?: BindCryptoPhoneFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("skipPhoneVerify", uiState.skipPhoneVerify)
                    putString("mashPhone", uiState.mashPhone)
                    putString("cryptoPhone", uiState.cryptoPhone)
                    putString("scene", SendCodeScene.LOGIN_BIND.scene)
                    putString("description", this@LoginBindActivity.getString(R.string.lilith_sdk_login_bind_crypto_phone_tip))
                }

                supportFragmentManager.beginTransaction()
                    .replace(R.id.containerFragment, this)
                    .commitAllowingStateLoss()
            }
        cryptoPhoneFragment.apply {
            onUseAnotherPhone = {
                mViewModel.onUseAnotherPhone()
            }
            onVerify = { code ->
                // need to bind crypto phone
                val cryptoPhone = uiState.cryptoPhone
                bindWithPhone(cryptoPhone, code)
            }
            onSkipVerify = {
                val cryptoPhone = uiState.cryptoPhone
                val token = uiState.phoneToken
                bindWithPhoneToken(cryptoPhone, token ?: "")
            }

        }
    }

    private fun showPhoneInputState(phone: String?) {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.containerFragment)
        // A reused input fragment has its text cleared; a new one is prefilled only when phone is
        // non-null.
        val phoneInputFragment = (currentFragment as? BindPhoneFragment)?.apply {
            cleanInputText()
        } ?: BindPhoneFragment().apply {
            arguments = Bundle().apply {
                putString("scene", SendCodeScene.LOGIN_BIND.scene)
                putString("description", this@LoginBindActivity.getString(R.string.lilith_sdk_login_bind_phone_tip))
                phone?.let { putString("phone", phone) }
            }

            supportFragmentManager.beginTransaction()
                .replace(R.id.containerFragment, this)
                .commitAllowingStateLoss()
        }
        phoneInputFragment.apply {
            onVerify = { phone, code ->
                bindWithPhone(phone, code)
            }
        }
    }

    private suspend fun showOneKeyLoginState() {
        var dismissLoading: (() -> Unit)? = null
        try {
            // Without an auth service the method returns before any loading is shown, so no
            // fallback state is triggered here.
            val oneKeyLoginService = mOneKeyLoginService ?: return
            LLog.d(TAG, "oneKeyLoginService uiDelegate: ${oneKeyLoginService.uiDelegate}")
            oneKeyLoginService.uiDelegate = mOneKeyLoginUIDelegate
            val loading = showLoading()
            dismissLoading = { loading.dismiss() }

            // If onExceptionStop takes more than 1000 ms, the TimeoutCancellationException reaches
            // the catch below, which dismisses loading and falls back through oneKeyLoginFailed.
            withTimeout(1000) {
                oneKeyLoginService.onExceptionStop()
            }
            oneKeyLoginService.launchAuthPage(object : OneKeyAuthListener {
                override fun onAuthSuccess(token: String) {
                    LLog.d(TAG, "oneKeyLoginService onAuthSuccess ")
                    // The bind runs in its own lifecycleScope coroutine, so the auth page is
                    // closed right away without waiting for the bind result.
                    bindWithOneKeyToken(token)
                    oneKeyLoginService.close()
                }

                override fun onAuthCanceled() {
                    oneKeyLoginService.close()
                    sendResultCanceled()
                            }

                override fun onLaunchAuthPage(success: Boolean) {
                    LLog.d(TAG, "oneKeyLoginService onLaunchAuthPage: $success")
                    // The loading dialog is dismissed once the auth page reports its launch result
                    // (or by the catch below on an error).
                    loading.dismiss()
                    if (!success) {
                        mViewModel.oneKeyLoginFailed()
                    }
                }

                override fun onAuthFailed() {
                    LLog.d(TAG, "oneKeyLoginService onAuthFailed")
                    Toasts.show(this@LoginBindActivity, R.string.lilith_sdk_one_key_auth_failed)
                    oneKeyLoginService.close()
                    mViewModel.oneKeyLoginFailed()
                }
            })
        } catch (e: Exception) {
            dismissLoading?.invoke()
            // Only a timeout is treated as a one-key failure; any other cancellation, such as
            // collectLatest switching state, is propagated after loading is dismissed.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            LLog.e(TAG, "showOneKeyLoginState error! ", e)
            mViewModel.oneKeyLoginFailed()
        }
    }

    private fun bindWithPhone(phone: String, code: String) = lifecycleScope.launch {
        // runLoading's Result routes failures to the shared error handler and successes to the
        // success result; the same shape is used by the two token-based bind methods below.
        runLoading { mViewModel.bindWithPhone(phone, code) }
            .onFailure {
                LLog.e(TAG, "bindWithPhone error! ", it)
                handleLoginBindError(it)
            }
            .onSuccess {
            sendResultSuccess(it)
            }
    }

    private fun bindWithPhoneToken(phone: String, token: String) = lifecycleScope.launch {
        runLoading { mViewModel.bindWithPhoneToken(phone, token) }
            .onFailure {
                LLog.e(TAG, "bindWithPhoneToken error! ", it)
                handleLoginBindError(it)
            }
            .onSuccess {
                sendResultSuccess(it)
            }

    }

    private fun bindWithOneKeyToken(token: String) = lifecycleScope.launch {
        runLoading { mViewModel.bindWithOneKeyToken(token) }
            .onFailure {
                LLog.e(TAG, "bindWithOneKeyToken error! ", it)
                handleLoginBindError(it)
            }
            .onSuccess {
                sendResultSuccess(it)
            }

    }

    private fun handleLoginBindError(e: Throwable) = lifecycleScope.launch {
        runCatching {
            // The error UI is shown on the topmost SDK activity when there is one, falling back to
            // this activity.
            LoginBindErrorHelper.handleLoginBindError(
                SDKUIState.instance.getTopActivity() ?: this@LoginBindActivity,
                e,
                onUseAnotherPhone = {
                    mOneKeyLoginService?.close()
                    val fragments = supportFragmentManager.fragments
                    fragments.filterIsInstance<CodeVerifyModal>().forEach {
                        it.dismissAllowingStateLoss()
                    }

                    val phoneInputFragment = supportFragmentManager.findFragmentById(R.id.containerFragment) as? BindPhoneFragment
                    phoneInputFragment?.cleanInputText()

                    mViewModel.onUseAnotherPhone()
                },
                onLogin = {
                    sendResultCanceled()
                }
            )
        }.onSuccess {
            // The helper returns its own Result, so a failure can arrive either here, inside a
            // successful call, or in onFailure when the call itself throws; both end the flow with
            // an error result.
            if (it.isFailure) {
                LLog.e(TAG, "handleLoginBindError failed! ", it.exceptionOrNull())
                it.exceptionOrNull()?.let { e -> sendResultError(e) }
            }
        }.onFailure {
            LLog.e(TAG, "handleLoginBindError failed! ", it)
            sendResultError(it)
        }
    }


    private fun sendResultSuccess(user: User) {
        LLog.d(TAG, "sendResultSuccess. appUid: ${user.appUid}")
        // Only appUid, appToken and loginType are copied from the User into the page result.
        mResult = CallResult.Success(LoginBindPageResult(user.appUid, user.appToken, user.loginType))
        finish()
    }

    private fun sendResultError(throwable: Throwable) {
        runCatching {
            val callResult = throwable.toCallResult()
            // extra is kept only when it is an ExtraInfo, otherwise null.
            mResult = CallResult.Error(callResult.errCode, callResult.errMsg, callResult.extra as? ExtraInfo)
            finish()
        }.onFailure {
            // If conversion throws, the activity still finishes; mResult keeps its earlier value,
            // so onDestroy may deliver the default cancel.
            finish()
        }
    }

    private fun sendResultCanceled() {
        LLog.d(TAG, "sendResultCanceled. ")
        // The same -9 "cancel" error is used as the default in onDestroy.
        mResult = CallResult.Error(-9, "cancel", null)
        finish()
    }

    override fun onDestroy() {
        // The delegate is detached and the page closed only if the service still holds this
        // activity's delegate, leaving any other owner's delegate untouched.
        if (mOneKeyLoginService?.uiDelegate == mOneKeyLoginUIDelegate) {
            mOneKeyLoginService?.uiDelegate = null
            mOneKeyLoginService?.close()
        }

        // During a configuration change the callback is not fired, so the result is delivered only
        // once, on the final destroy.
        if (isChangingConfigurations) {
            super.onDestroy()
        } else {
            intent.getCallback()?.onComplete(mResult ?: CallResult.Error(-9, "cancel", null))
            super.onDestroy()
        }
    }

}

/*
 * Binds a phone number to the signed-in account, either through the one-key auth page of
 * MnoLoginManager's service or through manual entry followed by a verification code. onCreate lays
 * out and sizes the modal, reads the callBySDK extra and wires the submit button, then tries
 * one-key auth, hiding this activity while the auth page is up. A one-key token is passed to
 * PerformLoginActivity with bindResultReceiver, while manual entry goes through CodeVerifyModal
 * and Bind; both paths end in onBindSuccess or onBindFail. The bindSuccess flag links the success
 * path to onDestroy, which reports a cancel result unless a bind succeeded or the activity is only
 * being recreated.
 */
package com.galnotra.sdk.account.ui

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.ResultReceiver
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope

import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.domestic.params.PhoneParams
import com.galnotra.sdk.account.interfaces.account.OneKeyAuthListener
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginAuthService
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginUIDelegate
import com.galnotra.sdk.account.login.mno.MnoLoginManager
import com.galnotra.sdk.account.notification.AccountNotification
import com.galnotra.sdk.account.report.AuthorizeFunnel
import com.galnotra.sdk.account.ui.bind.Bind
import com.galnotra.sdk.account.ui.bind.BindResult
import com.galnotra.sdk.account.ui.view.PhoneInput
import com.galnotra.sdk.base.ui.ModalActivity
import com.galnotra.sdk.base.ui.ResponsiveModalController
import com.galnotra.sdk.base.ui.applyHintTextSize
import com.galnotra.sdk.base.ui.hideSelf
import com.galnotra.sdk.base.ui.refreshHintTextSize
import com.galnotra.sdk.base.ui.refreshMarginBottom
import com.galnotra.sdk.base.ui.refreshMarginEnd
import com.galnotra.sdk.base.ui.refreshMarginTop
import com.galnotra.sdk.base.ui.refreshModalPanelChrome
import com.galnotra.sdk.base.ui.refreshPaddingHorizontal
import com.galnotra.sdk.base.ui.refreshPaddingVertical
import com.galnotra.sdk.base.ui.refreshTextSize
import com.galnotra.sdk.base.ui.showLoading
import com.galnotra.sdk.base.ui.showSelf
import com.galnotra.sdk.base.spi.inject
import com.galnotra.sdk.base.ui.view.TitleBar
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.base.ui.view.getValue
import com.galnotra.sdk.base.ui.view.showSoftInput
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.CommonErrorConstants
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.GeneralException
import com.galnotra.sdk.core.async.getUnitCallback
import com.galnotra.sdk.core.async.toException

/**
 * Responsive modal for binding a phone number, reporting its outcome through AccountNotification
 * and the unit callback carried in the launching intent.
 */
class BindPhoneActivity : ModalActivity() {
    
    companion object {
        const val TAG = "BindPhoneActivity"
        private const val ONE_KEY_LOGIN = "oneKeyLogin"
    }

    /**
     * Set only by onBindSuccess and read by onDestroy to decide whether a cancel result must be
     * reported.
     */
    private var bindSuccess = false
    /**
     * Delegate this activity installed on the auth service; onDestroy compares it with the
     * service's current delegate so it only tears down one it owns.
     */
    private var oneKeyLoginUIDelegate: OneKeyLoginUIDelegate? = null

    private val accountService by inject<AccountService>()
    /**
     * Both Bind callbacks ignore their second argument and reuse the same handlers as the one-key
     * path, so manual and one-key binds finish identically.
     */
    private val bind = Bind(this, lifecycleScope, { _, _ ->
        onBindSuccess()
    }, { e, _ ->
        onBindFail(e)
    })
    /**
     * Defaults to true; when false, onDestroy also broadcasts a bind-fail notification on cancel.
     */
    private var callBySDK = true

    private fun getOneKeyLoginService(): OneKeyLoginAuthService? {
        return MnoLoginManager.instance.authService
    }

    /**
     * Lazy because findViewById needs the content view, so the first access must come after
     * setContentView. onRefresh re-resolves the panel background, spacing and text sizes through
     * the resolver each time the controller refreshes.
     */
    private val responsive by lazy {
        val panelView = findViewById<View>(R.id.modalPanel)
        ResponsiveModalController(
            host = this,
            dialogPanel = panelView,
            onRefresh = { resolver ->
                panelView.refreshModalPanelChrome(
                    backgroundRes = R.drawable.lilith_sdk_modal_bg,
                    resolver = resolver
                )
                findViewById<TitleBar>(R.id.titleBar).refreshPaddingVertical(
                    R.dimen.lilith_sdk_profile_mobile_space_sm,
                    resolver = resolver
                )
                findViewById<TextView>(R.id.descriptionText).refreshMarginTop(
                    R.dimen.lilith_sdk_profile_mobile_space_xs,
                    resolver = resolver
                )
                findViewById<TextView>(R.id.descriptionText).refreshMarginBottom(
                    R.dimen.lilith_sdk_profile_mobile_space_md,
                    resolver = resolver
                )
                findViewById<ConstraintLayout>(R.id.phoneInputLayout).refreshMarginTop(
                    R.dimen.lilith_sdk_profile_mobile_space_sm,
                    resolver = resolver
                )
                findViewById<ConstraintLayout>(R.id.phoneInputLayout).refreshPaddingHorizontal(
                    R.dimen.lilith_sdk_profile_mobile_space_xxl,
                    R.dimen.lilith_sdk_profile_mobile_space_xs,
                    resolver = resolver
                )
                findViewById<ConstraintLayout>(R.id.phoneInputLayout).refreshPaddingVertical(
                    R.dimen.lilith_sdk_profile_mobile_space_sm,
                    resolver = resolver
                )
                findViewById<EditText>(R.id.phoneEditText).refreshMarginEnd(
                    R.dimen.lilith_sdk_profile_mobile_space_2xs,
                    resolver = resolver
                )
                findViewById<EditText>(R.id.phoneEditText).refreshTextSize(
                    R.dimen.lilith_sdk_profile_mobile_font_size_lg,
                    resolver = resolver
                )
                findViewById<EditText>(R.id.phoneEditText).refreshHintTextSize(
                    R.dimen.lilith_sdk_profile_mobile_font_size_md,
                    resolver = resolver
                )
                findViewById<Button>(R.id.submitButton).refreshMarginTop(
                    R.dimen.lilith_sdk_profile_mobile_space_md,
                    resolver = resolver
                )
                findViewById<Button>(R.id.submitButton).refreshPaddingVertical(
                    R.dimen.lilith_sdk_profile_mobile_space_sm,
                    resolver = resolver
                )
                findViewById<Button>(R.id.submitButton).refreshTextSize(
                    R.dimen.lilith_sdk_profile_mobile_font_size_md,
                    resolver = resolver
                )
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lilith_sdk_domestic_bind_phone)
        responsive.applyInitialWidth()
        findViewById<EditText>(R.id.phoneEditText).applyHintTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md)
        // A null intent and a missing extra both fall back to true.
        callBySDK = intent?.getBooleanExtra("callBySDK", true) ?: true
        setupViews()
        // Runs after setupViews so the manual form is already wired when the auth page fails to
        // launch, fails auth or is cleared.
        tryStartOneKeyLogin()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Passes the new configuration on so the modal width and dimensions are re-resolved.
        responsive.onConfigChanged(newConfig)
    }

    private fun tryStartOneKeyLogin() {
        val oneKeyLoginService = getOneKeyLoginService()
        
        // Bails out when there is no service, it is unavailable, or another delegate is already
        // installed; the manual form then stays visible.
        if (oneKeyLoginService == null || !oneKeyLoginService.isAvailable() || oneKeyLoginService.uiDelegate != null) {
            return
        }

        // Closing finishes this activity without a transition and then the auth activity; clearing
        // input brings the manual form back with the keyboard.
        val delegate = OneKeyLoginUIHelper.createBindUIDelegate(
            showBack = false,
            showClose = true,
            onRequestClose = { authActivity ->
                finish()
                overridePendingTransition(0, 0)
                authActivity.finish()
            },
            onClearInput = {
                showSelf(ONE_KEY_LOGIN)
                findViewById<EditText?>(R.id.phoneEditText)?.showSoftInput()
            }
        )
        
        oneKeyLoginUIDelegate = delegate
        oneKeyLoginService.uiDelegate = delegate

        // Hidden under the ONE_KEY_LOGIN tag, which every later showSelf call uses to restore it.
        hideSelf(ONE_KEY_LOGIN)
        
        val loading = showLoading()
        
        oneKeyLoginService.launchAuthPage(object : OneKeyAuthListener {
            override fun onLaunchAuthPage(success: Boolean) {
                // The activity and loading state are restored whether or not the page launched; on
                // failure the keyboard is also raised for manual entry.
                showSelf(ONE_KEY_LOGIN)
                loading.dismiss()
                if (!success) {
                    showSelf(ONE_KEY_LOGIN)
                    findViewById<EditText?>(R.id.phoneEditText)?.showSoftInput()
                }
            }

            override fun onAuthSuccess(token: String) {
                AuthorizeFunnel.oneKeyAuthSuccess("bind")
                
                // PerformLoginActivity completes the bind with the token and reports back through
                // bindResultReceiver.
                val i = Intent(this@BindPhoneActivity, PerformLoginActivity::class.java)
                i.putExtra("isBind", true)
                i.putExtra("resultReceiver", bindResultReceiver)
                i.putExtra("oneKeyLoginToken", token)
                startActivity(i)
            }

            override fun onAuthFailed() {
                AuthorizeFunnel.oneKeyAuthFailed("bind")

                // Closes the auth page and falls back to manual entry.
                oneKeyLoginService.close()
                findViewById<EditText?>(R.id.phoneEditText)?.showSoftInput()
            }

            override fun onAuthCanceled() {
                // Finishing with bindSuccess still false makes onDestroy report a cancel.
                finish()
            }
        })
    }

    private fun setupViews() {
        val phoneInput = PhoneInput(
            editText = findViewById(R.id.phoneEditText),
            clearButton = findViewById(R.id.clearButton)
        )

        // Set listeners
        findViewById<Button>(R.id.submitButton).doOnClick {
            // Invalid input stops here and no code is sent.
            if (!phoneInput.validate()) {
                return@doOnClick
            }
            // Spaces are stripped before use, e.g. "138 0013 8000" becomes "13800138000".
            val phone = phoneInput.editText.getValue().replace(" ", "")
            showCodeVerification(phone)
        }
    }

    private fun showCodeVerification(phone: String) {
        // The dialog shows the number with a "+86 " prefix; its first lambda sends a bind-scene
        // code through sendCodeWithCache and its second submits the entered code through Bind.
        CodeVerifyModal(
            "+86 $phone",
            {
                sendCodeWithCache(
                    accountService, phone, SendCodeType.PHONE, SendCodeScene.BIND
                )
            },
            { code ->
                bind.bind(
                    params = PhoneParams(phone, code)
                )
            }
        ).show(supportFragmentManager, "CodeVerifyModal")
    }

    private fun onBindSuccess() {
        // Set before finish so that onDestroy, which follows, skips the cancel report.
        bindSuccess = true
        finish()
        AccountNotification.notifyBindSuccess(LoginType.TYPE_MOBILE_LOGIN)
        // Without a current user the notification has already gone out but the intent callback is
        // never called.
        val user = accountService.getCurrentUser() ?: return
        intent.getUnitCallback()
            ?.onComplete(
                CallResult.Success(
                    BindResult(
                        user.appUid,
                        user.appToken,
                        LoginType.TYPE_MOBILE_LOGIN
                    )
                )
            )
    }

    private fun onBindFail(e: Throwable) {
        if (e is GeneralException) {
            // Only these two error codes close the one-key service; any other error leaves it as
            // it is.
            when (e.errCode) {
                12007, 11031 -> {
                    getOneKeyLoginService()?.close()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        val oneKeyLoginService = getOneKeyLoginService()
        // Tears down only the delegate this activity installed; the check also passes when both
        // are null, in which case close is still called.
        if (oneKeyLoginService?.uiDelegate == oneKeyLoginUIDelegate) {
            getOneKeyLoginService()?.uiDelegate = null
            getOneKeyLoginService()?.close()
        }
        // Cleanup above runs even on recreation, but result reporting is skipped so a rotation is
        // not treated as a cancel.
        if (isChangingConfigurations) return
        if (!bindSuccess) {
            if (!callBySDK) {
                AccountNotification.notifyBindFail(CommonErrorConstants.ERR_BIND_CANCEL)
            }
            // The callback receives ERR_BIND_CANCEL whether or not the bind was started by the
            // SDK.
            intent.getUnitCallback()?.onComplete(CallResult.Error(CommonErrorConstants.ERR_BIND_CANCEL, "cancel", Unit))
        }
    }

    /**
     * Initialized with the instance, before onCreate, so it exists when onAuthSuccess puts it in
     * the intent; results arriving after destruction are dropped.
     */
    private val bindResultReceiver: ResultReceiver = LoginResultReceiver { result ->
        if (isDestroyed) return@LoginResultReceiver
        when (result) {
            is CallResult.Success -> {
                onBindSuccess()
            }

            is CallResult.Error -> onBindFail(result.toException())
        }
    }
}

/*
 * Shows a bind flow inside a modal panel, using BindEmailFragment for an email login type and
 * BindFragment for anything else. The forceBind and callBySDK intent extras decide whether the
 * user can close the panel and whether a cancel is broadcast. On a successful bind it sets
 * bindSuccess, finishes, notifies, and completes the intent's unit callback with a BindResult. If
 * the activity is destroyed without success and not for a configuration change, that callback gets
 * ERR_BIND_CANCEL instead.
 */
package com.galnotra.sdk.account.ui

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.account.notification.AccountNotification
import com.galnotra.sdk.account.ui.bind.Bind
import com.galnotra.sdk.account.ui.bind.BindEmailFragment
import com.galnotra.sdk.account.ui.bind.BindFragment
import com.galnotra.sdk.account.ui.bind.BindResult
import com.galnotra.sdk.base.NotifyLifeCycle
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.ui.ModalActivity
import com.galnotra.sdk.base.ui.ResponsiveModalController
import com.galnotra.sdk.base.ui.refreshModalPanelChrome
import com.galnotra.sdk.base.ui.refreshPaddingVertical
import com.galnotra.sdk.base.ui.view.TitleBar
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.CommonErrorConstants
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.getUnitCallback

@NotifyLifeCycle
open class BindActivity : ModalActivity(), AndroidExtensions by AndroidExtensionsImpl() {
    companion object {
        const val TAG = "BindActivity"
    }

    /**
     * This is lazy because it looks up views, and it is first touched in onCreate after
     * setContentView. On each refresh it reapplies the panel background and the title bar's
     * vertical padding through the given resolver.
     */
    private val responsive by lazy {
        val panel = findViewById<View>(R.id.modalPanel)
        ResponsiveModalController(
            host = this,
            dialogPanel = panel,
            onRefresh = {
                refreshModalPanelChrome(
                    view = panel,
                    backgroundRes = R.drawable.lilith_sdk_modal_bg,
                    resolver = it
                )
                findViewById<View>(R.id.titleBar).refreshPaddingVertical(
                    dimenRes = R.dimen.lilith_sdk_profile_mobile_space_sm,
                    resolver = it
                )
            }
        )
    }

    private var forceBind: Boolean = false
    /**
     * When the extras are missing, forceBind defaults to false and callBySDK defaults to true.
     */
    private var callBySDK = true

    private var bindSuccess = false
    lateinit var titleBar: TitleBar

    /**
     * The Bind object is built at construction using lifecycleScope. Failures go to the open
     * onBindFail, which subclasses can override.
     */
    val bind = Bind(this, lifecycleScope,
        { user, params -> onBindSuccess(user, params.type) },
        { e, params -> onBindFail(e, params) })
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        forceBind = intent?.getBooleanExtra("forceBind", false) ?: false
        callBySDK = intent?.getBooleanExtra("callBySDK", true) ?: true
        setContentView(R.layout.lilith_sdk_bind_activity)
        responsive.applyInitialWidth()
        titleBar = findViewById(R.id.titleBar)

        if (forceBind) {
            //强制绑定
            onBackPressedDispatcher.addCallback(this) {
            }
            titleBar.showBack = false
            titleBar.showClose = false
        } else {
            //可手动关闭的绑定
            titleBar.showBack = false
            titleBar.showClose = true
        }

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one instead of replacing it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(
                R.id.fragment_container,
                when (intent.getSerializableExtra("loginType") as? LoginType) {
                    LoginType.TYPE_EMAIL_LOGIN -> BindEmailFragment()
                    else -> BindFragment()
                }
            ).commit()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        responsive.onConfigChanged(newConfig)
    }


    fun onBindSuccess(user: User, type: LoginType) {
        // Setting the flag before finish() keeps onDestroy from reporting a cancel.
        bindSuccess = true
        finish()

        AccountNotification.notifyBindSuccess(user, type, forceBind)

        intent.getUnitCallback()?.run {
            onComplete(
                CallResult.Success(BindResult(user.appUid, user.appToken, type))
            )
        }
    }

    open fun onBindFail(e: Throwable, params: IAccountParams) {
        //TODO 绑定失败，是否要toast提示
    }

    override fun onDestroy() {
        super.onDestroy()

        // When the activity is destroyed for a configuration change, it is being recreated, so
        // returning here keeps a cancel from being reported.
        if (isChangingConfigurations) {
            return
        }

        if (!bindSuccess) {
            // The cancel is broadcast only when the SDK did not start this bind, but the intent
            // callback below receives the cancel error in both cases.
            if (!callBySDK) {
                AccountNotification.notifyBindFail(
                    LoginType.TYPE_NONE,
                    CommonErrorConstants.ERR_BIND_CANCEL,
                    forceBind
                )
            }

            intent.getUnitCallback()?.run {
                onComplete(
                    CallResult.Error(
                        errCode = CommonErrorConstants.ERR_BIND_CANCEL,
                        errMsg = "cancel",
                        extra = Unit
                    )
                )
            }
        }
    }
}

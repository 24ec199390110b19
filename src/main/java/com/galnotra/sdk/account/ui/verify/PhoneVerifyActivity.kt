/*
 * Shows a modal with a masked phone number, and on button press opens a code-entry dialog that
 * requests an SMS code and returns the typed code through a ResultReceiver taken from the
 * launching intent. A lazy responsive controller sets panel spacing and text sizes after the
 * layout is set, and again on each configuration change. The hasVerify flag and the abort watcher
 * decide in onDestroy whether a mobile-login failure with code -6 is reported. Back presses do
 * nothing here.
 */
package com.galnotra.sdk.account.ui.verify

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.os.ResultReceiver
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.notification.AccountNotification
import com.galnotra.sdk.account.ui.CodeVerifyModal
import com.galnotra.sdk.account.ui.sendCodeWithCache
import com.galnotra.sdk.base.spi.inject
import com.galnotra.sdk.base.ui.ModalActivity
import com.galnotra.sdk.base.ui.ResponsiveModalController
import com.galnotra.sdk.base.ui.refreshMarginBottom
import com.galnotra.sdk.base.ui.refreshMarginHorizontal
import com.galnotra.sdk.base.ui.refreshMarginTop
import com.galnotra.sdk.base.ui.refreshModalPanelChrome
import com.galnotra.sdk.base.ui.refreshPaddingVertical
import com.galnotra.sdk.base.ui.refreshTextSize
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType

/**
 * Phone verification activity shown as a modal.
 */
class PhoneVerifyActivity : ModalActivity() {

    private val mAccountService: AccountService by inject()
    /**
     * Set to true only after the code has been sent back, just before finish, so that onDestroy
     * skips the failure notification.
     */
    private var hasVerify = false
    /**
     * Null when the intent has no ResultReceiver under "resultReceiver". In that case the send in
     * onVerify is skipped, but the activity still finishes.
     */
    private var resultReceiver: ResultReceiver? = null
    /**
     * Created with the activity. onDestroy reads its aborted flag to tell a cancelled login apart
     * from an abandoned verification.
     */
    private val abortWatcher = AccountNotification.newLoginAbortWatcher()
    /**
     * Lazy so that the findViewById calls run only after setContentView. If it is touched earlier,
     * panel can be null and the panel!! in onRefresh throws.
     */
    private val responsive by lazy {
        val panel = findViewById<View>(R.id.modalPanel)
        ResponsiveModalController(
            host = this,
            dialogPanel = panel,
            onRefresh = { resolver ->
                val activity = this
                panel!!.refreshModalPanelChrome(R.drawable.lilith_sdk_modal_bg, resolver)
                activity.findViewById<View>(R.id.titleBar).refreshPaddingVertical(
                    dimenRes = R.dimen.lilith_sdk_profile_mobile_space_sm,
                    resolver = resolver
                )
                activity.findViewById<TextView>(R.id.descriptionText).apply {
                    refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_xs, resolver)
                    refreshMarginBottom(R.dimen.lilith_sdk_profile_mobile_space_md, resolver)
                    refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_base, resolver)
                }
                activity.findViewById<View>(R.id.phoneNum).apply {
                    refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
                    refreshMarginHorizontal(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
                }
                activity.findViewById<View>(R.id.smsHintText).apply {
                    refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_2xs, resolver)
                    refreshMarginBottom(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
                    refreshMarginHorizontal(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
                }
                activity.findViewById<TextView>(R.id.btnVerify).apply {
                    refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
                    refreshPaddingVertical(
                        dimenRes = R.dimen.lilith_sdk_profile_mobile_space_sm,
                        resolver = resolver
                    )
                    refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md, resolver)
                }
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.lilith_sdk_phone_verify)
        // Must stay after setContentView, because this first access builds the controller and
        // looks up the modal panel.
        responsive.applyInitialWidth()
        resultReceiver = intent.getParcelableExtra<Parcelable>("resultReceiver") as? ResultReceiver

        // May be null. It is shown as-is and also passed into the dialog's recipient text.
        val maskPhone = intent?.getStringExtra("maskPhone")

        findViewById<TextView>(R.id.phoneNum).text = maskPhone
        findViewById<Button>(R.id.btnVerify).doOnClick {
            showCodeVerification(maskPhone)
        }
    }

    /**
     * Forwards the new configuration so the controller can rerun onRefresh with the new sizes.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        responsive.onConfigChanged(newConfig)
    }

    /**
     * Each press builds a new dialog under the tag "CodeVerifyModal". The recipient is the masked
     * number prefixed with +86.
     */
    private fun showCodeVerification(maskPhone: String?) {
        CodeVerifyModal(
            recipient = "+86 $maskPhone",
            onSendCode = {
                val appUid = intent?.getLongExtra("appUid", 0L)
                val appId = intent?.getIntExtra("appId", 0)
                mAccountService.sendCodeWithCache(
                    appId.toString(),
                    appUid.toString(),
                    SendCodeType.PHONE,
                    SendCodeScene.LOGIN
                )
            },
            onVerify = { code ->
                val bundle = Bundle()
                bundle.putString("code", code)
                resultReceiver?.send(Activity.RESULT_OK, bundle)
                hasVerify = true
                finish()
            }
        ).show(supportFragmentManager, "CodeVerifyModal")
    }

    /**
     * Left empty so the back key cannot dismiss the modal.
     */
    override fun onBackPressed() {}

    override fun onDestroy() {
        super.onDestroy()
        // Checked first, so an aborted login never also reports a failure, whether or not
        // verification happened.
        if (abortWatcher.aborted) return
        if (!hasVerify) {
            AccountNotification.notifyLoginFail(
                AccountNotification.LoginScene.LOGIN,
                LoginType.TYPE_MOBILE_LOGIN,
                -6
            )
        }
    }
}

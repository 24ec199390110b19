/*
 * Shows a modal screen where the user enters a name and ID number and submits them through
 * ComplianceService for real-name verification. onCreate sets up the inputs and three buttons, and
 * reports funnel events. The submit button runs a local check first and only then starts submit,
 * which calls the service under a loading indicator inside lifecycleScope. Success shows a toast,
 * finishes the screen and notifies public observers. Failure goes to showErrorTips, which picks a
 * message or an exit alert from the error code. Back presses and one error code lead to alertExit,
 * whose exit button ends the process.
 */
package com.galnotra.sdk.compliance.ui

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.lifecycleScope
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsBase
import com.kanyun.kace.AndroidExtensionsImpl
import com.galnotra.sdk.base.channel.ChannelBehaviorScene
import com.galnotra.sdk.base.channel.ChannelServiceFactory
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.network.JsonConverter
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.psp.CustomServiceFactory
import com.galnotra.sdk.base.report.FunnelTrace
import com.galnotra.sdk.base.report.Trace
import com.galnotra.sdk.base.report.setFailed
import com.galnotra.sdk.base.report.setSuccess
import com.galnotra.sdk.base.spi.inject
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.base.ui.ModalActivity
import com.galnotra.sdk.base.ui.ResponsiveModalController
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.base.ui.applyHintTextSize
import com.galnotra.sdk.base.ui.refreshBackground
import com.galnotra.sdk.base.ui.refreshHintTextSize
import com.galnotra.sdk.base.ui.refreshMarginEnd
import com.galnotra.sdk.base.ui.refreshMarginTop
import com.galnotra.sdk.base.ui.refreshModalPanelChrome
import com.galnotra.sdk.base.ui.refreshPaddingVertical
import com.galnotra.sdk.base.ui.refreshTextSize
import com.galnotra.sdk.base.ui.runLoading
import com.galnotra.sdk.base.ui.view.NameIdInput
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.biz.compliance_ui.R
import com.galnotra.sdk.common.error.CommonErrorHelper
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.ProcessUtil
import com.galnotra.sdk.compliance.ComplianceService
import com.galnotra.sdk.core.async.GeneralException
import com.galnotra.sdk.startCustomerServiceBySdk
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * Modal activity that also implements AndroidExtensions, so findViewByIdCached lookups go through
 * the cache held in androidExtensionsImpl.
 */
internal class IdentifyActivity : ModalActivity(), AndroidExtensions {

    /**
     * Resolved through the inject() delegate and used only by submit.
     */
    private val complianceService: ComplianceService by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lilith_sdk_domestic_identify)
        // This is the first read of the lazy responsive controller, which runs findViewById for
        // modalPanel, so it must stay after setContentView.
        responsive.applyInitialWidth()
        findViewByIdCached(this, R.id.nameEditText, EditText::class.java).applyHintTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md)
        findViewByIdCached(this, R.id.idEditText, EditText::class.java).applyHintTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md)

        LLog.d(TAG, "IdentifyActivity onCreate")

        // NameIdInput keeps references to both fields, so validate, name and id read the text as
        // it is at click time, not at creation.
        val input = NameIdInput(
            nameEditText = findViewByIdCached(this, R.id.nameEditText, EditText::class.java),
            idEditText = findViewByIdCached(this, R.id.idEditText, EditText::class.java)
        )
        findViewByIdCached(this, R.id.submitButton, Button::class.java).doOnClick {
            // Each tap reports realname_local_check as success or failure, and only a passing
            // local check starts the network submit.
            if (input.validate()) {
                newRealnameFunnel("realname_local_check")
                    .setSuccess()
                    .report()
                submit(name = input.name, id = input.id)
            } else {
                newRealnameFunnel("realname_local_check")
                    .setFailed()
                    .report()
            }
        }
        // In a publication build the support button is hidden, but its click handler below is
        // still attached.
        if (SDKConfig.isPublication) {
            findViewByIdCached(this, R.id.contactSupportButton, Button::class.java).isVisible = false
        }

        findViewByIdCached(this, R.id.contactSupportButton, Button::class.java).doOnClick {
            // Packs the current field text as a JSON object with keys name and id, then
            // base64-encodes it as action_params for the identity_verification support scene.
            // Empty fields are still sent, as empty strings.
            val actionParams = JsonConverter.toJson(
                mapOf("name" to input.name, "id" to input.id)
            )
            CustomServiceFactory.getInstance().startCustomerServiceBySdk(
                "identity_verification", mapOf(
                    "action_params" to AppUtils.base64EncodeToString(actionParams!!),
                )
            )
        }
        // The channel can hide switch account for its own scene, and the handler is still attached
        // afterwards.
        if (ChannelServiceFactory.getInstance().isSceneHide(ChannelBehaviorScene.SwitchAccount)) {
            findViewByIdCached(this, R.id.switchAccountButton, TextView::class.java).isVisible = false
        }
        findViewByIdCached(this, R.id.switchAccountButton, TextView::class.java).doOnClick { view ->
            try {
                // The package is set to the app's own package, so only activities in this app can
                // answer the action. NEW_TASK is set because the start goes through the view's
                // context rather than directly through the activity.
                Intent("com.galnotra.sdk.action.switch_account").apply {
                    setPackage(view.context.packageName)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // The back option is offered only in non-publication builds. The notify extras
                    // ask for notification on success but not on failure.
                    putExtra("showBack", !SDKConfig.isPublication)
                    putExtra("notifySwitchAccount", true)
                    putExtra("notifyOnSuccess", true)
                    putExtra("notifyOnFail", false)
                    view.context.startActivity(this)
                }
            } catch (e: Exception) {
                LLog.w(TAG, "show switch account failed", e)
            }
        }

        // Reported on every onCreate, so a recreated activity reports the page view again.
        newRealnameFunnel("show_realname_page").report()
    }

    private fun submit(name: String, id: String) {
        // lifecycleScope cancels this coroutine when the activity is destroyed. That is why
        // cancellation is caught apart from other errors, and no error toast is shown for it.
        lifecycleScope.launch {
            val user: User = try {
                // runLoading wraps the suspend call, and any exception it lets through reaches the
                // catch blocks below.
                runLoading { complianceService.submitIdentity(name, id) }
            } catch (e: CancellationException) {
                // 协程被取消, 忽略
                return@launch
            } catch (e: Throwable) {
                // Every other failure, including non-GeneralException throwables, goes to
                // showErrorTips and the screen stays open for another try.
                showErrorTips(e)
                return@launch
            }
            // The success toast uses this activity as context before finish, and observers get the
            // value 8 only after finish has been requested.
            Toasts.show(this@IdentifyActivity, R.string.lilith_sdk_domestic_identify_succ)
            finish()
            Observables.getPublic().notifyObservers(8)
        }
    }

    /**
     * Logs the error, then picks a message. GeneralException codes with their own branch get fixed
     * text, and anything else falls back to CommonErrorHelper.
     */
    private fun showErrorTips(e: Throwable) {
        LLog.e(TAG, "identify failed", e)
        if (e is GeneralException) {
            when (e.errCode) {
                12013 -> {
                    Toasts.show(this, "实名认证未通过，请提交真实的身份信息。")
                }

                // Both codes share one message.
                12014, 12015 -> {
                    Toasts.show(this, "当前账号已完成实名认证。")
                }

                12107 -> {
                    Toasts.show(this, "实名认证操作过于频繁，请稍后再试。")
                }

                // Unlike the other codes, this one opens the exit alert with custom text and exit
                // label. The continue button keeps its default text.
                12018 -> {
                    alertExit("此身份证号已经超过限制绑定账号的数量。", exitButton = "退出游戏")
                }

                -9009 -> {
                    Toasts.show(this, "姓名格式不合法，请输入正确的姓名。")
                }

                12019 -> {
                    Toasts.show(this, "实名失败次数已达上限。")
                }

                else -> {
                    // A GeneralException with an unlisted code falls back to the generic helper
                    // text, the same as a non-GeneralException.
                    Toasts.show(this, CommonErrorHelper.getErrorTips(this, e))
                }
            }
        } else {
            Toasts.show(this, CommonErrorHelper.getErrorTips(this, e))
        }
    }

    /**
     * Forwards the new configuration so the controller can re-apply sizes for the current screen.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        responsive.onConfigChanged(newConfig)
    }

    /**
     * Built on first access. onRefresh re-reads every dimension, background and text size from the
     * themed context it receives, so layout values follow configuration changes instead of the
     * values inflated at creation.
     */
    private val responsive: ResponsiveModalController by lazy {
        val modalPanel = this@IdentifyActivity.findViewById<View>(R.id.modalPanel)
        ResponsiveModalController(host = this@IdentifyActivity, dialogPanel = modalPanel, onRefresh = { themedContext ->
            modalPanel.refreshModalPanelChrome(R.drawable.lilith_sdk_modal_bg, themedContext)

            this@IdentifyActivity.findViewById<View>(R.id.titleBar)
                .refreshPaddingVertical(R.dimen.lilith_sdk_profile_mobile_space_sm, themedContext)
            this@IdentifyActivity.findViewById<TextView>(R.id.message)
                .refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_base, themedContext)

            val nameEditText = this@IdentifyActivity.findViewById<TextView>(R.id.nameEditText)
            nameEditText.refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_xs, themedContext)
            nameEditText.refreshBackground(R.drawable.lilith_sdk_login_input_bg, themedContext)
            nameEditText.refreshPaddingVertical(R.dimen.lilith_sdk_profile_mobile_space_sm, themedContext)
            nameEditText.refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_lg, themedContext)
            nameEditText.refreshHintTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md, themedContext)

            val idEditText = this@IdentifyActivity.findViewById<TextView>(R.id.idEditText)
            idEditText.refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_sm, themedContext)
            idEditText.refreshBackground(R.drawable.lilith_sdk_login_input_bg, themedContext)
            idEditText.refreshPaddingVertical(R.dimen.lilith_sdk_profile_mobile_space_sm, themedContext)
            idEditText.refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_lg, themedContext)
            idEditText.refreshHintTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md, themedContext)

            val submitButton = this@IdentifyActivity.findViewById<TextView>(R.id.submitButton)
            submitButton.refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_sm, themedContext)
            submitButton.refreshPaddingVertical(R.dimen.lilith_sdk_profile_mobile_space_sm, themedContext)
            submitButton.refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md, themedContext)

            this@IdentifyActivity.findViewById<View>(R.id.footerActions)
                .refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_md, themedContext)
            this@IdentifyActivity.findViewById<View>(R.id.contactSupportButton)
                .refreshMarginEnd(R.dimen.lilith_sdk_profile_mobile_space_2xs, themedContext)
            this@IdentifyActivity.findViewById<View>(R.id.switchAccountButton).apply {
                // The layout params are cast to MarginLayoutParams, so this view's parent must
                // supply margin-capable params or the cast fails.
                updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    this.marginStart = themedContext.resources.getDimensionPixelSize(R.dimen.lilith_sdk_profile_mobile_space_2xs)
                }
            }
        })
    }

    /**
     * super is not called, so back never closes the screen directly. The user must verify, or
     * confirm exit in the alert.
     */
    override fun onBackPressed() {
        alertExit()
    }

    /**
     * The defaults serve the back-press case, and showErrorTips overrides message and exitButton
     * for code 12018.
     */
    private fun alertExit(
        message: String = "拒绝完成实名认证，我们将无法为您提供服务，并将立刻退出游戏。",
        continueButton: String = "继续实名认证",
        exitButton: String = "拒绝实名并退出",
    ) {
        // Only the negative button has a handler, and it exits the whole process through
        // ProcessUtil rather than just finishing this activity.
        Alert.Builder(this)
            .setMessage(message)
            .setPositiveButton(continueButton)
            .setNegativeButton(exitButton) { _, _ -> ProcessUtil.exit(this) }
            .show()
    }

    /**
     * All funnel events from this screen share the realname_funnel name and differ only by action.
     * The caller sets the result and calls report.
     */
    private fun newRealnameFunnel(action: String): Trace {
        return FunnelTrace.newAction("realname_funnel", action)
    }

    companion object {
        private const val TAG = "IdentifyActivity"
    }

    /**
     * Holds the view cache that backs findViewByIdCached. Each lookup passes this activity as
     * owner.
     */
    private val androidExtensionsImpl = AndroidExtensionsImpl()
    override fun <T : View> findViewByIdCached(owner: AndroidExtensionsBase, key: Int, viewClass: Class<T>): T {
        return androidExtensionsImpl.findViewByIdCached(owner, key, viewClass)
    }
}

/*
 * Shows a verification-code dialog for one recipient. It requests a code when opened and whenever
 * the user taps resend, and hands a full-length entry to a verify callback. onViewCreated wires
 * the views, sizes the panel from the host Activity's configuration, installs key and joystick
 * navigation, calls hideSelf and then sendCode. A successful send stores a SendCodeResult, whose
 * setter reshapes the digits input, and starts a countdown in the view model; that countdown's
 * flow enables or disables the resend button. onDestroyView clears the input trackers and calls
 * showHostModal.
 */
package com.galnotra.sdk.account.ui

import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.BidiFormatter
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.galnotra.sdk.account.interfaces.account.CodeFormat
import com.galnotra.sdk.account.interfaces.account.SendCodeResult
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.network.JsonConverter
import com.galnotra.sdk.base.psp.CustomServiceFactory
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.base.ui.DirectionalInputTracker
import com.galnotra.sdk.base.ui.FocusNavHelper
import com.galnotra.sdk.base.ui.KeyPressTracker
import com.galnotra.sdk.base.ui.ResponsiveRefreshable
import com.galnotra.sdk.base.ui.ResponsiveResolver
import com.galnotra.sdk.base.ui.currentWindowConfiguration
import com.galnotra.sdk.base.ui.hideSelf
import com.galnotra.sdk.base.ui.modalDialogWidthPx
import com.galnotra.sdk.base.ui.refreshMarginEnd
import com.galnotra.sdk.base.ui.refreshMarginTop
import com.galnotra.sdk.base.ui.refreshModalPanelChrome
import com.galnotra.sdk.base.ui.refreshPaddingVertical
import com.galnotra.sdk.base.ui.refreshSize
import com.galnotra.sdk.base.ui.refreshTextSize
import com.galnotra.sdk.base.ui.runLoading
import com.galnotra.sdk.base.ui.setupSystemUi
import com.galnotra.sdk.base.ui.showHostModal
import com.galnotra.sdk.base.ui.view.DigitsInput
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.DateFormatter
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.startCustomerServiceBySdk
import kotlinx.android.synthetic.main.lilith_sdk_code_verify.view.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * recipient is shown in the message and sent to customer service. onSendCode runs with this modal
 * as receiver and reports the outcome as a SendCodeStatus. onVerify receives the entered text once
 * it reaches the required length.
 */
class CodeVerifyModal(
    private val recipient: String,
    private val onSendCode: suspend CodeVerifyModal.() -> SendCodeStatus,
    private val onVerify: CodeVerifyModal.(String) -> Unit
) : DialogFragment(R.layout.lilith_sdk_code_verify),
    ResponsiveRefreshable {
    companion object {
        private const val TAG = "CodeVerifyModal"
    }

    /**
     * Passed to FocusNavHelper.handleDialogKey by the dialog key listener and cleared in
     * onDestroyView.
     */
    private val mappedKeyPresses = KeyPressTracker()
    /**
     * Holds joystick and hat state for FocusNavHelper.handleJoystickMotion and is cleared together
     * with mappedKeyPresses.
     */
    private val directionalInputs = DirectionalInputTracker()

    init {
        // Set in init so the style is already in place when the DialogFragment builds its dialog.
        setStyle(STYLE_NO_FRAME, R.style.Theme_LilithSDK_Login_Modal)
    }

    /**
     * Scoped to this fragment rather than its view, so a running countdown is not tied to a single
     * view instance.
     */
    private val viewModel by viewModels<CountDownViewModel>()
    /**
     * The initializer writes the backing field without running the setter, so this default of 6
     * numeric characters only matters to submit until the first successful send.
     */
    private var sendCodeResult: SendCodeResult = SendCodeResult(
        length = 6,
        format = CodeFormat.NUMBER,
    )
        set(value) {
            field = value
            // Reapplies length and character type to the digits input; it does nothing if the view
            // does not exist yet.
            updateDigitsInput()
        }

    // Used only for fragment recreation; an empty recipient dismisses the modal before any code is sent.
    constructor() : this("", { throw UnsupportedOperationException() }, { })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Returning here also skips sendCode, so the throwing onSendCode of the no-arg constructor
        // is never called.
        if (recipient.isEmpty()) {
            dismissAllowingStateLoss()
            return
        }

        setupViews()
        // Calculated from the Activity's configuration, then applied to the dialog context.
        val hostConfig = currentWindowConfiguration(requireActivity())
        LLog.i(
            "LilithResponsive",
            "CodeVerifyModal.onViewCreated hostSw=${hostConfig.smallestScreenWidthDp} hostDpi=${hostConfig.densityDpi} dialogCtxSw=${resources.configuration.smallestScreenWidthDp} dialogCtxDpi=${resources.configuration.densityDpi}",
        )
        // Applies the full responsive layout once at creation using the host's configuration, not
        // the dialog context's resources logged above.
        onResponsiveConfigChanged(hostConfig)
        // Setup system UI inside DialogFragment context (this is dialog context)
        dialog?.let { setupSystemUi(it) }
        // DPAD handling.
        dialog?.setOnKeyListener { di, keyCode, event ->
            FocusNavHelper.handleDialogKey(
                dialog = di as Dialog,
                mappedKeyPresses = this.mappedKeyPresses,
                keyCode = keyCode,
                event = event,
                cancelable = isCancelable,
            )
        }
        // Forward controller joystick/hat motion to focus navigation.
        dialog?.window?.decorView?.setOnGenericMotionListener { v, event ->
            FocusNavHelper.handleJoystickMotion(
                event = event,
                focusRoot = v,
                tracker = directionalInputs,
            )
        }
        dialog?.let { hideSelf(it) }
        // Sends the first code with dismissOnError left false, so a failed first send keeps the
        // dialog open.
        sendCode()
    }

    override fun onDestroyView() {
        // Clears the trackers so key or motion state does not carry over into a later view of this
        // fragment.
        mappedKeyPresses.clear()
        directionalInputs.clear()
        dialog?.let { showHostModal(it) }
        super.onDestroyView()
    }

    /**
     * A width-only change updates only the panel's maximum width and leaves text sizes and margins
     * as they are.
     */
    override fun onResponsiveDialogWidthChanged(newConfig: Configuration) {
        applyDialogWidth(newConfig)
    }

    override fun onResponsiveConfigChanged(newConfig: Configuration) {
        // Can be reached without a view, so it returns early instead of touching views.
        val root = view ?: return
        // Rebuild the ResponsiveResolver from the latest Configuration to avoid any stale `resources`.
        val resolver = ResponsiveResolver(root.context, newConfig)
        root.modalPanel.refreshModalPanelChrome(
            R.drawable.lilith_sdk_login_modal_bg, resolver,
        )

        applyDialogWidth(newConfig)

        root.titleBar.refreshResponsive(resolver.resources)
        root.titleBar.refreshPaddingVertical(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        root.messageText.refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_base, resolver)
        root.digitsInput.refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)

        (root.helpButton.parent as View).refreshMarginTop(
            R.dimen.lilith_sdk_profile_mobile_space_sm,
            resolver,
        )
        root.helpButton.refreshSize(R.dimen.lilith_sdk_profile_mobile_icon_size_2xs, resolver)
        root.helpButton.refreshMarginEnd(R.dimen.lilith_sdk_profile_mobile_space_2xs, resolver)
        root.resendButton.refreshTextSize(
            R.dimen.lilith_sdk_profile_mobile_font_size_base,
            resolver,
        )

        // Refreshed after the other views and given the resolver's theme as well as its resources.
        root.digitsInput.refreshResponsive(resolver.resources, resolver.theme)
    }

    private fun applyDialogWidth(config: Configuration) {
        val root = view ?: return
        val modalPanel = root.modalPanel ?: return

        val maxWidthPx = modalDialogWidthPx(config)
        // The logged dp value is px * 160 / densityDpi in integer math; for example 960 px at 480
        // dpi logs about 320 dp.
        LLog.i(
            "LilithResponsive",
            "CodeVerifyModal.applyDialogWidth w=${config.screenWidthDp} h=${config.screenHeightDp} dpi=${config.densityDpi} -> ${maxWidthPx}px(~${maxWidthPx * 160 / config.densityDpi}dp)",
        )
        // Caps the panel width; this only has an effect while the panel is laid out as a
        // match-constraint view.
        modalPanel.updateLayoutParams<ConstraintLayout.LayoutParams> {
            matchConstraintMaxWidth = maxWidthPx
        }
    }

    private fun setupViews() {
        val root = view ?: return

        root.titleBar.backButton.doOnClick {
            dismissAllowingStateLoss()
        }
        root.titleBar.endIconButton.doOnClick {
            contactSupport()
        }

        // unicodeWrap keeps a recipient such as a phone number in its own direction when it sits
        // inside right-to-left text.
        root.messageText.text =
            root.context.getString(
                R.string.lilith_sdk_new_verification_code_send,
                BidiFormatter.getInstance().unicodeWrap(recipient),
            )

        // Every edit goes to submit, and submit ignores text shorter than the current code length.
        root.digitsInput.doOnTextChanged {
            submit(it.toString())
        }

        // The countdown keeps this button disabled, so resending is only possible once the
        // countdown reaches zero.
        root.resendButton.doOnClick {
            sendCode()
        }

        // The button is hidden unless SDKConfig.isForeign is set, but its click handler is
        // installed either way.
        root.helpButton.isVisible = SDKConfig.isForeign
        root.helpButton.doOnClick {
            Alert.Builder(it.context)
                .setMessage(
                    arrayOf(
                        it.context.getString(R.string.lilith_park_sdk_email_not_receive_step_0),
                        it.context.getString(R.string.lilith_park_sdk_email_not_receive_step_1),
                        it.context.getString(R.string.lilith_park_sdk_email_not_receive_step_2),
                        it.context.getString(R.string.lilith_park_sdk_email_not_receive_step_3),
                        it.context.getString(R.string.lilith_park_sdk_email_not_receive_step_4),
                    ).joinToString(separator = "\n"),
                )
                .setConfirmButton()
                .show()
        }

        // Collected in the fragment's lifecycleScope; updateCountDownView ignores values that
        // arrive while no view exists.
        viewModel.countDownSecFlow
            .onEach(::updateCountDownView)
            .launchIn(lifecycleScope)
    }

    private fun updateDigitsInput() {
        val digitsInput = view?.digitsInput ?: return

        digitsInput.format =
            DigitsInput.Format(
                length = sendCodeResult.length,
                type = when (sendCodeResult.format) {
                    CodeFormat.NUMBER -> DigitsInput.Type.Number
                    CodeFormat.ALPHABET -> DigitsInput.Type.Letter
                    CodeFormat.NUMBER_ALPHABET -> DigitsInput.Type.Mixed
                },
            )
    }

    private fun updateCountDownView(countDownSec: Int) {
        val root = view ?: return
        // A value of zero or less re-enables resend; for example, 45 keeps the button disabled and
        // shows 45 formatted by DateFormatter.
        if (countDownSec <= 0) {
            root.resendButton.isEnabled = true
            root.resendButton.setText(R.string.lilith_sdk_resend)
        } else {
            root.resendButton.isEnabled = false
            root.resendButton.text = DateFormatter.formatSeconds(secs = countDownSec)
        }
    }

    private fun contactSupport() {
        val root = view ?: return

        // action_params is a Base64 string of JSON holding the account, with every "+86 " removed,
        // and whatever code is currently typed; the !! throws if toJson returns null.
        CustomServiceFactory.getInstance().startCustomerServiceBySdk(
            "verification_code",
            mapOf(
                "action_params" to AppUtils.base64EncodeToString(
                    JsonConverter.toJson(
                        mapOf(
                            "account" to recipient.replace("+86 ", ""),
                            "code" to root.digitsInput.inputText,
                        ),
                    )!!,
                ),
            ),
        )
    }

    /**
     * Uses the view lifecycle, so the block waits until the view is at least STARTED and is
     * cancelled when the view is destroyed.
     */
    private fun sendCode(dismissOnError: Boolean = false): Job {
        return viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // If the fragment has no context, nothing is sent and no loading indicator is shown.
            val ctx = context ?: return@launchWhenStarted
            ctx.runLoading {
                val sendCodeStatus = onSendCode(this@CodeVerifyModal)

                if (sendCodeStatus is SendCodeStatus.Success) {
                    // Assigning through the setter reshapes the digits input before the countdown
                    // starts with nextSendLimitSec.
                    sendCodeResult = sendCodeStatus.data
                    viewModel.startCountDown(sendCodeStatus.nextSendLimitSec)
                } else {
                    (sendCodeStatus as? SendCodeStatus.ResultError)?.let { status ->
                        ctx.showAlert(
                            "${status.result.code} ${status.result.message}",
                            // 为了避免秒级倒计时失效，需要主动关闭
                            ignoreLimitCountDown = true,
                        )
                        // Closes the dialog only when the caller asked for it; an error alert is
                        // shown in either case.
                        if (dismissOnError) {
                            dismissAllowingStateLoss()
                        }
                    } ?: run {
                        // Any status other than Success or ResultError goes through the network
                        // check, and its retry launches a fresh sendCode with the same
                        // dismissOnError.
                        ctx.checkNetworkOrAlertUnknownError {
                            sendCode(dismissOnError)
                        }
                    }
                }
            }
        }
    }

    private fun submit(text: String) {
        // Ignores input shorter than the expected length; with length 6, "1234" returns here,
        // while "123456" or longer goes on to onVerify.
        if (text.length < sendCodeResult.length) {
            return
        }
        // Exceptions from onVerify are logged and swallowed, so a failing verification does not
        // crash the dialog while the user types.
        try {
            onVerify(text)
        } catch (e: Exception) {
            LLog.e(TAG, "verify error", e)
        }
    }
}

/*
 * Shows a masked phone number and lets the user confirm it, choose another number, or skip
 * verification. Each outcome goes back to the host through three callback fields. onViewCreated
 * fills the text from the fragment arguments, wires the two buttons, then runs the responsive
 * layout pass once. onResponsiveConfigChanged re-applies panel width, spacing and text sizes from
 * a ResponsiveResolver whenever the configuration changes. The confirm path opens a
 * CodeVerifyModal whose send action requests a code for the "cryptoPhone" value and whose entered
 * code goes to onVerify.
 */
package com.galnotra.sdk.account.ui.bind

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.ui.CodeVerifyModal
import com.galnotra.sdk.account.ui.sendCodeWithCache
import com.galnotra.sdk.base.channel.ChannelBehaviorScene
import com.galnotra.sdk.base.channel.ChannelServiceFactory
import com.galnotra.sdk.base.ui.ResponsiveRefreshable
import com.galnotra.sdk.base.ui.ResponsiveResolver
import com.galnotra.sdk.base.ui.modalDialogWidthPx
import com.galnotra.sdk.base.ui.refreshMarginBottom
import com.galnotra.sdk.base.ui.refreshMarginTop
import com.galnotra.sdk.base.ui.refreshModalPanelChrome
import com.galnotra.sdk.base.ui.refreshPaddingVertical
import com.galnotra.sdk.base.ui.refreshTextSize
import com.galnotra.sdk.base.ui.view.TitleBar
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType
import com.galnotra.sdk.common.util.LLog

import com.galnotra.sdk.base.spi.inject

class BindCryptoPhoneFragment : Fragment(R.layout.lilith_sdk_bind_crypto_phone), ResponsiveRefreshable {

    private val TAG = "BindCryptoPhoneFragment"
    private val mAccountService: AccountService by inject()

    /**
     * These callbacks start as no-ops, so a button whose callback the host has not assigned does
     * nothing when tapped; assign them before the view is shown.
     */
    internal var onUseAnotherPhone: () -> Unit = {}
    internal var onVerify: (code: String) -> Unit = {}
    internal var onSkipVerify: () -> Unit = {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.phoneText).text =
            arguments?.getString("mashPhone")
        requireView().findViewById<TextView>(R.id.descriptionText).text =
            arguments?.getString("description")
        // The text set just above is read back, so a missing, empty or whitespace-only
        // "description" argument hides the view instead of leaving an empty line.
        requireView().findViewById<TextView>(R.id.descriptionText).visibility =
            if (requireView().findViewById<TextView>(R.id.descriptionText).text.isNullOrBlank()) {
                View.GONE
            } else {
                View.VISIBLE
            }

        requireView().findViewById<Button>(R.id.submitButton).doOnClick {
            // Only an explicit true skips verification; a missing "skipPhoneVerify" key makes
            // getBoolean return false, so the code modal is shown.
            if (arguments?.getBoolean("skipPhoneVerify") == true) {
                onSkipVerify()
            } else {
                showCodeVerification()
            }
        }

        // When the channel hides the LoginBindPanel scene, the change-phone button is set to GONE;
        // its click handler below is still attached but cannot be tapped.
        if (ChannelServiceFactory.getInstance()
                .isSceneHide(ChannelBehaviorScene.LoginBindPanel)
        ) {
            requireView().findViewById<Button>(R.id.changePhoneButton).visibility = View.GONE
        }

        requireView().findViewById<Button>(R.id.changePhoneButton).doOnClick {
            onUseAnotherPhone()
        }

        // Applies the responsive sizes once for the current configuration, so the first layout
        // uses the same values as later refreshes.
        onResponsiveConfigChanged(resources.configuration)
    }

    override fun onResponsiveConfigChanged(newConfig: Configuration) {
        // Returns when there is no view, so the requireView calls below do not throw if a
        // configuration change arrives before the view exists or after it is destroyed.
        val ctx = view?.context ?: return
        val r = ResponsiveResolver(ctx, newConfig)
        with(requireView().findViewById<LinearLayout>(R.id.modalPanel)) {
            // The cast requires modalPanel to sit directly inside a ConstraintLayout. The width
            // cap takes effect only because the params are assigned back to layoutParams.
            val lp = layoutParams as ConstraintLayout.LayoutParams
            lp.matchConstraintMaxWidth = modalDialogWidthPx(newConfig)
            layoutParams = lp
        }
        requireView().findViewById<LinearLayout>(R.id.modalPanel).refreshModalPanelChrome(
            R.drawable.lilith_sdk_modal_bg,
            r
        )
        requireView().findViewById<TitleBar>(R.id.titleBar).refreshPaddingVertical(
            R.dimen.lilith_sdk_profile_mobile_space_sm,
            r
        )
        requireView().findViewById<TextView>(R.id.descriptionText).refreshMarginTop(
            R.dimen.lilith_sdk_profile_mobile_space_xs,
            r
        )
        requireView().findViewById<TextView>(R.id.descriptionText).refreshMarginBottom(
            R.dimen.lilith_sdk_profile_mobile_space_md,
            r
        )
        requireView().findViewById<TextView>(R.id.descriptionText).refreshTextSize(
            R.dimen.lilith_sdk_font_size_body_secondary,
            r
        )
        requireView().findViewById<TextView>(R.id.phoneText).refreshTextSize(
            R.dimen.lilith_sdk_profile_mobile_font_size_lg,
            r
        )
        requireView().findViewById<Button>(R.id.submitButton).refreshMarginTop(
            R.dimen.lilith_sdk_profile_mobile_space_md,
            r
        )
        requireView().findViewById<Button>(R.id.submitButton).refreshPaddingVertical(
            R.dimen.lilith_sdk_profile_mobile_space_sm,
            r
        )
        requireView().findViewById<Button>(R.id.submitButton).refreshTextSize(
            R.dimen.lilith_sdk_profile_mobile_font_size_md,
            r
        )
        requireView().findViewById<Button>(R.id.changePhoneButton).refreshMarginTop(
            R.dimen.lilith_sdk_profile_mobile_space_sm,
            r
        )
        requireView().findViewById<Button>(R.id.changePhoneButton).refreshPaddingVertical(
            R.dimen.lilith_sdk_profile_mobile_space_2xs,
            r
        )
        requireView().findViewById<Button>(R.id.changePhoneButton).refreshTextSize(
            R.dimen.lilith_sdk_profile_mobile_font_size_base,
            r
        )
    }

    private fun showCodeVerification() {
        val mashPhone = arguments?.getString("mashPhone")
        val cryptoPhone = arguments?.getString("cryptoPhone")
        // A missing "scene" argument falls back to BIND; a present value goes through
        // SendCodeScene.fromString.
        val scene = arguments?.getString("scene")?.let { SendCodeScene.fromString(it) } ?: SendCodeScene.BIND

        // The masked number is needed for the label and the encrypted number for sending the code.
        // If either is null or blank, the tap only logs a warning and no modal opens.
        if (mashPhone.isNullOrBlank() || cryptoPhone.isNullOrBlank()) {
            LLog.w(TAG, "showCodeVerification: mashPhone or cryptoPhone is null")
            return
        }

        // The label prefixes +86 to the masked number. Each send goes through sendCodeWithCache
        // with type PHONE and the resolved scene. The entered code is passed unchanged to
        // onVerify. The modal is shown on the parent fragment manager under the tag
        // "CodeVerifyModal".
        CodeVerifyModal(
            "+86 $mashPhone",
            { sendCodeWithCache(mAccountService, cryptoPhone, SendCodeType.PHONE, scene) },
            { code ->
                onVerify(code)
            }
        ).show(parentFragmentManager, "CodeVerifyModal")
    }
}

/*
 * Shows the bind screen, which offers an email bind, third-party binds through the loginIcons
 * group, and an option to switch to another account instead. onViewCreated reads forceBind from
 * the host activity's intent. It wires the email views to BindEmail and the icon group to
 * BindThirdParty, both with the same bind object from BindActivity, then attaches the
 * switch-account click. That click checks the current user through AccountService; for a guest it
 * asks for confirmation before doSwitchAccount opens the switch-account screen through
 * AccountNavigator. onResponsiveConfigChanged re-applies margins, paddings, background and text
 * sizes for a new Configuration once the view exists.
 */
package com.galnotra.sdk.account.ui.bind

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.spi.inject
import com.galnotra.sdk.account.ui.AccountNavigator
import com.galnotra.sdk.account.ui.BindActivity
import com.galnotra.sdk.account.ui.view.EmailInput
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.base.ui.ResponsiveRefreshable
import com.galnotra.sdk.base.ui.ResponsiveResolver
import com.galnotra.sdk.base.ui.applyHintTextSize
import com.galnotra.sdk.base.ui.refreshBackground
import com.galnotra.sdk.base.ui.refreshHintTextSize
import com.galnotra.sdk.base.ui.refreshMarginTop
import com.galnotra.sdk.base.ui.refreshPaddingHorizontal
import com.galnotra.sdk.base.ui.refreshPaddingVertical
import com.galnotra.sdk.base.ui.refreshTextSize
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.biz.account_ui.R

internal class BindFragment : Fragment(R.layout.lilith_sdk_bind), ResponsiveRefreshable {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing extra counts as false. The value is read once here and is used only to set one
        // SwitchAccountOptions flag in doSwitchAccount.
        val forceBind = requireActivity().intent.getBooleanExtra("forceBind", false)

        // The cast throws unless BindActivity hosts this fragment, because both bind flows and the
        // title bar depend on it.
        val bindActivity = requireActivity() as BindActivity
        val bind = bindActivity.bind
        // Unlike BindEmailFragment, this screen leaves the title bar's close control unchanged.
        bindActivity.titleBar.setTitle(R.string.lilith_sdk_new_bind_account)

        val emailEditText = view.findViewById<EditText>(R.id.emailEditText)
        val clearButton = view.findViewById<View>(R.id.clearButton)
        val submitButton = view.findViewById<Button>(R.id.submitButton)
        val loginIcons = view.findViewById<ViewGroup>(R.id.loginIcons)
        val switchAccountButton = view.findViewById<Button>(R.id.switchAccountButton)

        // 绑定邮箱
        BindEmail(
            bind,
            EmailInput(emailEditText, clearButton),
            submitButton
        )
        // 绑定第三方
        BindThirdParty(
            bind,
            loginIcons
        )

        // The hint size matches the md dimension reapplied in onResponsiveConfigChanged.
        emailEditText.applyHintTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md)

        switchAccountButton.doOnClick {
            // The service and current user are looked up inside the click, so the user state is
            // read when the button is pressed, not when the view was created.
            val accountService: AccountService by inject()
            val currentUser = accountService.getCurrentUser()
            // A null user is handled like a non-guest and switches at once. Only a guest sees the
            // alert, and only its confirm button goes on to doSwitchAccount.
            if (currentUser != null && currentUser.isGuest /* 如果是游客 */) {
                Alert.Builder(bindActivity)
                    .setMessage(R.string.lilith_sdk_new_bind_account_dialog_content_tourist_tips)
                    .setConfirmButton { _, _ ->
                        doSwitchAccount(forceBind)
                    }
                    .setCancelButton()
                    .show()
            } else {
                // A logged-in non-guest, or no user at all, switches without confirmation.
                doSwitchAccount(forceBind)
            }
        }
    }

    override fun onResponsiveConfigChanged(newConfig: Configuration) {
        // Returns without doing anything if this is called before onViewCreated or after the view
        // is destroyed, since view is null then.
        val container = view ?: return
        // One resolver built from the new Configuration serves every refresh below, so all views
        // are sized against the same configuration.
        val responsiveResolver = ResponsiveResolver(container.context, newConfig)
        container.findViewById<View>(R.id.emailInputLayout).apply {
            refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_xs, responsiveResolver)
            refreshBackground(R.drawable.lilith_sdk_login_input_bg, responsiveResolver)
            refreshPaddingHorizontal(
                R.dimen.lilith_sdk_profile_mobile_space_xxl,
                R.dimen.lilith_sdk_profile_mobile_space_xs,
                responsiveResolver
            )
            refreshPaddingVertical(R.dimen.lilith_sdk_profile_mobile_space_sm, responsiveResolver)
        }
        container.findViewById<TextView>(R.id.emailEditText).apply {
            // Entered text uses the lg size and the hint uses md, matching the hint size set in
            // onViewCreated.
            refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_lg, responsiveResolver)
            refreshHintTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md, responsiveResolver)
        }
        // Only the top margin of the bind content block is refreshed; its other spacing is left as
        // the layout sets it.
        container.findViewById<View>(R.id.bindAccountContent).apply {
            refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_xs, responsiveResolver)
        }
        (container.findViewById<View>(R.id.submitButton) as Button).apply {
            refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_sm, responsiveResolver)
            refreshPaddingVertical(R.dimen.lilith_sdk_profile_mobile_space_sm, responsiveResolver)
            refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md, responsiveResolver)
        }
        container.findViewById<View>(R.id.loginIcons).apply {
            refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_sm, responsiveResolver)
        }
        (container.findViewById<View>(R.id.switchAccountButton) as Button).apply {
            // The switch-account button gets its own set of sizes, with an lg top margin, 2xs
            // vertical padding and the base font size, rather than the submit button's sm and md
            // values.
            refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_lg, responsiveResolver)
            refreshPaddingVertical(R.dimen.lilith_sdk_profile_mobile_space_2xs, responsiveResolver)
            refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_base, responsiveResolver)
        }
    }

    /**
     * Four of the options are fixed, and the third is the negation of forceBind. For example,
     * forceBind true passes false in that position, and the default false passes true.
     */
    private fun doSwitchAccount(forceBind: Boolean) {
        AccountNavigator.showSwitchAccount(
            activity,
            AccountNavigator.SwitchAccountOptions(
                true,
                true,
                !forceBind,
                true,
                false
            )
        )
    }
}

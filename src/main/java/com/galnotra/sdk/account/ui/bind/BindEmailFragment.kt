/*
 * Shows the email-binding screen inside BindActivity. onViewCreated sets the host's title bar,
 * passes the email field, its clear button and the submit button to BindEmail along with the
 * activity's bind object, then sets the hint size and calls showSoftInputOnAttach on the field.
 * onResponsiveConfigChanged later re-reads sizes for a new Configuration and applies them to the
 * same views, so it only has an effect once the view exists.
 */
package com.galnotra.sdk.account.ui.bind

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.galnotra.sdk.account.ui.BindActivity
import com.galnotra.sdk.account.ui.view.EmailInput
import com.galnotra.sdk.base.ui.ResponsiveRefreshable
import com.galnotra.sdk.base.ui.ResponsiveResolver
import com.galnotra.sdk.base.ui.applyHintTextSize
import com.galnotra.sdk.base.ui.refreshBackground
import com.galnotra.sdk.base.ui.refreshHintTextSize
import com.galnotra.sdk.base.ui.refreshMarginTop
import com.galnotra.sdk.base.ui.refreshPaddingHorizontal
import com.galnotra.sdk.base.ui.refreshPaddingVertical
import com.galnotra.sdk.base.ui.refreshTextSize
import com.galnotra.sdk.base.ui.view.showSoftInputOnAttach
import com.galnotra.sdk.biz.account_ui.R

internal class BindEmailFragment : Fragment(R.layout.lilith_sdk_bind_email), ResponsiveRefreshable {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast throws if any activity other than BindActivity hosts this fragment, because
        // both the bind object and the title bar come from it.
        val bindActivity = requireActivity() as BindActivity
        val bind = bindActivity.bind
        bindActivity.titleBar.setTitle(R.string.lilith_sdk_bind_email)
        // Unlike BindFragment, this screen turns on the title bar's close control.
        bindActivity.titleBar.showClose = true

        val emailEditText = view.findViewById<EditText>(R.id.emailEditText)
        val clearButton = view.findViewById<View>(R.id.clearButton)
        val submitButton = view.findViewById<Button>(R.id.submitButton)

        // 绑定邮箱
        BindEmail(
            bind,
            EmailInput(emailEditText, clearButton),
            submitButton
        )

        // The hint uses the same md dimension that onResponsiveConfigChanged reapplies, so the
        // first layout and later refreshes agree.
        emailEditText.applyHintTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md)
        emailEditText.showSoftInputOnAttach()
    }

    override fun onResponsiveConfigChanged(newConfig: Configuration) {
        // Returns without doing anything if this is called before onViewCreated or after the view
        // is destroyed, since view is null then.
        val container = view ?: return
        // A single resolver built from the new Configuration is shared by every refresh call
        // below, so all sizes are resolved against that one configuration.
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
        (container.findViewById<View>(R.id.emailEditText) as EditText).apply {
            // Entered text uses the lg size while the hint stays at md, matching the size set in
            // onViewCreated.
            refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_lg, responsiveResolver)
            refreshHintTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md, responsiveResolver)
        }
        (container.findViewById<View>(R.id.submitButton) as Button).apply {
            refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_sm, responsiveResolver)
            refreshPaddingVertical(R.dimen.lilith_sdk_profile_mobile_space_sm, responsiveResolver)
            refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md, responsiveResolver)
        }
    }
}

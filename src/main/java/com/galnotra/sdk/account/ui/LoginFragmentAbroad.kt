/*
 * Login screen for email sign-in with either a verification code or a password, plus a row of
 * third-party login icons. onViewCreated calls setupViews, which wraps the email and password
 * fields in EmailInput and PasswordInput, reports page and A/B exposure, and wires the buttons
 * that swap the code and password panels. If the activity-scoped LoginViewModel holds a login,
 * that login and the shared email input go to LoginByEmailAndCode, LoginByEmailAndPass and the
 * third-party setup. onResponsiveConfigChanged reapplies sizes, paddings, margins and backgrounds
 * from resources resolved for the new configuration.
 */
package com.galnotra.sdk.account.ui

import android.content.res.Configuration
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl
import com.kanyun.kace.findViewByIdCached
import com.galnotra.sdk.account.report.LoginUiFunnel
import com.galnotra.sdk.account.report.reportAccLoginFunnel
import com.galnotra.sdk.account.ui.login.Login
import com.galnotra.sdk.account.ui.login.LoginByEmailAndCode
import com.galnotra.sdk.account.ui.login.LoginByEmailAndPass
import com.galnotra.sdk.account.ui.login.loginByThirdParty
import com.galnotra.sdk.account.ui.view.EmailInput
import com.galnotra.sdk.account.ui.view.PasswordInput
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.AbtestSnapshot
import com.galnotra.sdk.base.model.ConfigParmsInfo
import com.galnotra.sdk.base.ui.ResponsiveRefreshable
import com.galnotra.sdk.base.ui.ResponsiveResolver
import com.galnotra.sdk.base.ui.applyHintTextSize
import com.galnotra.sdk.base.ui.refreshBackground
import com.galnotra.sdk.base.ui.refreshHintTextSize
import com.galnotra.sdk.base.ui.refreshMarginHorizontal
import com.galnotra.sdk.base.ui.refreshMarginTop
import com.galnotra.sdk.base.ui.refreshPaddingHorizontal
import com.galnotra.sdk.base.ui.refreshPaddingVertical
import com.galnotra.sdk.base.ui.refreshSize
import com.galnotra.sdk.base.ui.refreshTextSize
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.base.ui.view.EmailPopupTextView
import com.galnotra.sdk.base.ui.view.value
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.util.LLog

open class LoginFragmentAbroad @JvmOverloads constructor(
    @LayoutRes contentLayoutId: Int = R.layout.lilith_sdk_login_abroad,
) : Fragment(contentLayoutId), ResponsiveRefreshable, AndroidExtensions by AndroidExtensionsImpl() {

    /**
     * The getter asks SDKConfig on every read instead of caching, so it returns whatever config
     * SDKConfig holds at that moment.
     */
    private val configParams: ConfigParmsInfo
        get() = SDKConfig.getConfigParams()

    /**
     * activityViewModels scopes the view model to the host activity, so this fragment shares one
     * LoginViewModel, and its login, with the activity and its other fragments.
     */
    internal val viewModel: LoginViewModel by activityViewModels()

    override fun onResponsiveConfigChanged(newConfig: Configuration) {
        // view is null before onCreateView and after onDestroyView; every lookup below needs the
        // inflated view, so the method does nothing then.
        val view = view ?: return
        val context = view.context
        // The resolver reads dimensions and drawables for newConfig rather than the fragment's
        // current resources, so values follow the incoming configuration, e.g. after a rotation.
        val resolver = ResponsiveResolver(context, newConfig)
        refreshBackground(findViewByIdCached<ConstraintLayout>(this, R.id.emailInputLayout), R.drawable.lilith_sdk_login_input_bg, resolver)
        refreshPaddingHorizontal(findViewByIdCached<ConstraintLayout>(this, R.id.emailInputLayout), R.dimen.lilith_sdk_profile_mobile_space_xxl, R.dimen.lilith_sdk_profile_mobile_space_xs, resolver)
        refreshPaddingVertical(findViewByIdCached<ConstraintLayout>(this, R.id.emailInputLayout), R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        refreshTextSize(findViewByIdCached<EmailPopupTextView>(this, R.id.emailEditText), R.dimen.lilith_sdk_profile_mobile_font_size_lg, resolver)
        refreshHintTextSize(findViewByIdCached<EmailPopupTextView>(this, R.id.emailEditText), R.dimen.lilith_sdk_profile_mobile_font_size_md, resolver)
        refreshMarginTop(findViewByIdCached<TextView>(this, R.id.tipsText), R.dimen.lilith_sdk_profile_mobile_space_xs, resolver)
        refreshTextSize(findViewByIdCached<TextView>(this, R.id.tipsText), R.dimen.lilith_sdk_profile_mobile_font_size_base, resolver)
        refreshMarginTop(findViewByIdCached<Button>(this, R.id.submitCodeButton), R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        refreshPaddingVertical(findViewByIdCached<Button>(this, R.id.submitCodeButton), R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        refreshBackground(findViewByIdCached<Button>(this, R.id.submitCodeButton), R.drawable.lilith_sdk_login_btn_primary, resolver)
        refreshTextSize(findViewByIdCached<Button>(this, R.id.submitCodeButton), R.dimen.lilith_sdk_profile_mobile_font_size_md, resolver)
        refreshMarginTop(findViewByIdCached<Button>(this, R.id.switchToPasswordButton), R.dimen.lilith_sdk_profile_mobile_space_xs, resolver)
        // Only the bottom padding is replaced; start, top and end are read back from the same
        // button so they keep their current values. The bottom value is taken from
        // resolver.resources, so it matches newConfig.
        findViewByIdCached<Button>(this, R.id.switchToPasswordButton).setPaddingRelative(findViewByIdCached<Button>(this, R.id.switchToPasswordButton).paddingStart, findViewByIdCached<Button>(this, R.id.switchToPasswordButton).paddingTop, findViewByIdCached<Button>(this, R.id.switchToPasswordButton).paddingEnd, resolver.resources.getDimensionPixelSize(R.dimen.lilith_sdk_profile_mobile_space_lg))
        // Each child of loginIcons gets the same icon size and horizontal margin;
        // repeat(childCount) covers however many children the container holds when this runs, and
        // does nothing when it is empty.
        findViewByIdCached<LinearLayout>(this, R.id.loginIcons).run {
            repeat(childCount) {
                getChildAt(it).run {
                    refreshSize(this, R.dimen.lilith_sdk_profile_mobile_icon_size_lg, resolver)
                    refreshMarginHorizontal(this, R.dimen.lilith_sdk_profile_mobile_space_xs, resolver)
                }
            }
        }
        refreshMarginTop(findViewByIdCached<ConstraintLayout>(this, R.id.passwordInputLayout), R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        refreshBackground(findViewByIdCached<ConstraintLayout>(this, R.id.passwordInputLayout), R.drawable.lilith_sdk_login_input_bg, resolver)
        refreshPaddingHorizontal(findViewByIdCached<ConstraintLayout>(this, R.id.passwordInputLayout), R.dimen.lilith_sdk_profile_mobile_space_xxl, R.dimen.lilith_sdk_profile_mobile_space_xs, resolver)
        refreshPaddingVertical(findViewByIdCached<ConstraintLayout>(this, R.id.passwordInputLayout), R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        refreshTextSize(findViewByIdCached<EditText>(this, R.id.passwordEditText), R.dimen.lilith_sdk_profile_mobile_font_size_lg, resolver)
        refreshHintTextSize(findViewByIdCached<EditText>(this, R.id.passwordEditText), R.dimen.lilith_sdk_profile_mobile_font_size_md, resolver)
        refreshMarginTop(findViewByIdCached<Button>(this, R.id.submitPasswordButton), R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        refreshPaddingVertical(findViewByIdCached<Button>(this, R.id.submitPasswordButton), R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        refreshBackground(findViewByIdCached<Button>(this, R.id.submitPasswordButton), R.drawable.lilith_sdk_login_btn_primary, resolver)
        refreshTextSize(findViewByIdCached<Button>(this, R.id.submitPasswordButton), R.dimen.lilith_sdk_profile_mobile_font_size_md, resolver)
        // The margin goes on the parent of switchToCodeButton, not on the button itself; the cast
        // assumes that parent is a View.
        refreshMarginTop(findViewByIdCached<Button>(this, R.id.switchToCodeButton).parent as View, R.dimen.lilith_sdk_profile_mobile_space_xs, resolver)
    }

    /**
     * setupViews runs first, then the hint sizes are applied with the same md font dimension that
     * refreshHintTextSize uses on configuration changes.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        applyHintTextSize(findViewByIdCached<EmailPopupTextView>(this, R.id.emailEditText), R.dimen.lilith_sdk_profile_mobile_font_size_md)
        applyHintTextSize(findViewByIdCached<EditText>(this, R.id.passwordEditText), R.dimen.lilith_sdk_profile_mobile_font_size_md)
    }

    private fun setupViews() {
        // New wrappers are made on each view creation, so their handlers bind to the views of the
        // current view hierarchy.
        val emailInput = EmailInput(findViewByIdCached<EmailPopupTextView>(this, R.id.emailEditText), findViewByIdCached<ImageView>(this, R.id.clearButton))
        val passwordInput = PasswordInput(findViewByIdCached<EditText>(this, R.id.passwordEditText), findViewByIdCached<ImageButton>(this, R.id.passwordToggle))
        LoginUiFunnel.showLoginPage(1)
        val abtestSnapshot = AbtestSnapshot.current
        // Report every A/B experiment the current snapshot takes part in
        repeat(abtestSnapshot.experimentIds.size) {
            LLog.d("AbroadLoginFragment", "ABTest showLoginPanelABTest call")
            LoginUiFunnel.showLoginPanelABTest(
                abtestSnapshot.decisionId,
                abtestSnapshot.experimentIds.getOrNull(it),
                abtestSnapshot.variantIds.getOrNull(it),
            )
        }
        // The tip text is chosen from isForbiddenLoginOrRegister, read straight from SDKConfig at
        // setup time, so later config changes do not update it.
        findViewByIdCached<TextView>(this, R.id.tipsText).setText(if (SDKConfig.getConfigParams().isForbiddenLoginOrRegister) R.string.lilith_sdk_new_login_account_content_forbidden else R.string.lilith_sdk_new_login_account_content)
        findViewByIdCached<Button>(this, R.id.switchToPasswordButton).run {
            // OR adds the underline while keeping the flags the button already has.
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            doOnClick {
                // Inside run the receiver is the Button, so this@LoginFragmentAbroad is needed to
                // reach the fragment for the lookup.
                findViewByIdCached<LinearLayout>(this@LoginFragmentAbroad, R.id.loginByCodePanel).visibility = View.GONE
                findViewByIdCached<LinearLayout>(this@LoginFragmentAbroad, R.id.loginByPasswordPanel).visibility = View.VISIBLE
            }
        }
        // This button and switchToPasswordButton are mirror images: each hides one panel and shows
        // the other.
        findViewByIdCached<Button>(this, R.id.switchToCodeButton).doOnClick {
            findViewByIdCached<LinearLayout>(this@LoginFragmentAbroad, R.id.loginByPasswordPanel).visibility = View.GONE
            findViewByIdCached<LinearLayout>(this@LoginFragmentAbroad, R.id.loginByCodePanel).visibility = View.VISIBLE
        }
        findViewByIdCached<Button>(this, R.id.forgotPasswordButton).doOnClick {
            // activity is null if the fragment is detached when the click arrives; the email
            // passed is the field's text at click time.
            AccountNavigator.showForgetPassword(activity, emailInput.editText.value)
        }

        // When login is null, no submit or third-party handlers are attached and the submit
        // buttons do nothing. Funnel reporting is tied to viewLifecycleOwner, so it follows the
        // view's lifetime rather than the fragment's.
        viewModel.login?.let { login ->
            login.reportAccLoginFunnel(viewLifecycleOwner)
            // Both helpers get the same emailInput, so the code and password panels read the same
            // email field.
            LoginByEmailAndCode(login, emailInput, findViewByIdCached<Button>(this, R.id.submitCodeButton))
            LoginByEmailAndPass(login, emailInput, passwordInput, findViewByIdCached<Button>(this, R.id.submitPasswordButton))
            setupThirdPartyLogin(login)
        }
    }

    /**
     * Subclasses can override this to change or skip third-party login; the default binds it to
     * the loginIcons container.
     */
    protected open fun setupThirdPartyLogin(login: Login) {
        loginByThirdParty(login, findViewByIdCached<LinearLayout>(this, R.id.loginIcons))
    }

    /**
     * Returns the screen to the code panel and clears the email field; the password field is left
     * as it is. It looks up views, so it should run only while the view exists.
     */
    open fun onSwitchAccount() {
        findViewByIdCached<LinearLayout>(this, R.id.loginByCodePanel).visibility = View.VISIBLE
        findViewByIdCached<LinearLayout>(this, R.id.loginByPasswordPanel).visibility = View.GONE
        findViewByIdCached<EmailPopupTextView>(this, R.id.emailEditText).setText("")
    }

    companion object{
        private const val TAG = "AbroadLoginFragment"
    }
}

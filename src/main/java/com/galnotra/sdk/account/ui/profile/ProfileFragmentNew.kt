/*
 * Shows the account user center: onViewCreated wires each row's click handler once, and two
 * coroutines collect viewModel.userProfileFlow and pass each state to updateView. updateView fills
 * the account card, shows or hides rows from the profile's settings, and finishes the activity on
 * NotLoggedIn. The first collector runs for the view's whole life; the second restarts on every
 * resume to attach the red point and PGS player id before rendering. Layout is delegated:
 * ProfileLayoutController switches between one and two columns on size changes,
 * BindingsListRenderer draws the bound accounts, and onResponsiveConfigChanged re-applies sizes
 * through a ResponsiveResolver. The agreement-pay row uses two jobs, one querying the sign status
 * and one signing or cancelling, and the package-level toggleAgreementPay picks the action from
 * the switch and then queries the status again. bind, layoutController and bindingsRenderer are
 * lateinit and set in onViewCreated, so nothing that uses them may run earlier.
 */
package com.galnotra.sdk.account.ui.profile

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.doOnPreDraw
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.galnotra.sdk.account.base.handler.BindHandler
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.device.manager.LLHDeviceManager
import com.galnotra.sdk.account.notification.AccountNotification
import com.galnotra.sdk.account.ui.AccountNavigator
import com.galnotra.sdk.account.ui.bind.Bind
import com.galnotra.sdk.account.ui.profile.UserProfileUiState.Data
import com.galnotra.sdk.account.ui.profile.UserProfileUiState.NotLoggedIn
import com.galnotra.sdk.account.ui.view.StatusChevronView
import com.galnotra.sdk.account.ui.view.TopFadingScrollView
import com.galnotra.sdk.account.ui.view.VipCardLayout
import com.galnotra.sdk.base.channel.ChannelBehaviorScene
import com.galnotra.sdk.base.channel.ChannelServiceFactory
import com.galnotra.sdk.base.config.CommonSwitchManager
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.handler.HandlerFactory
import com.galnotra.sdk.base.model.AbtestSnapshot
import com.galnotra.sdk.base.psp.CustomServiceFactory
import com.galnotra.sdk.base.scanlogin.ScanLoginManager
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.base.ui.ResponsiveRefreshable
import com.galnotra.sdk.base.ui.ResponsiveResolver
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.base.ui.currentWindowConfiguration
import com.galnotra.sdk.base.ui.refreshBackground
import com.galnotra.sdk.base.ui.refreshMarginBottom
import com.galnotra.sdk.base.ui.refreshMarginHorizontal
import com.galnotra.sdk.base.ui.refreshMarginStart
import com.galnotra.sdk.base.ui.refreshMarginTop
import com.galnotra.sdk.base.ui.refreshMinHeight
import com.galnotra.sdk.base.ui.refreshPaddingBottom
import com.galnotra.sdk.base.ui.refreshPaddingHorizontal
import com.galnotra.sdk.base.ui.refreshPaddingTop
import com.galnotra.sdk.base.ui.refreshPaddingVertical
import com.galnotra.sdk.base.ui.refreshSize
import com.galnotra.sdk.base.ui.refreshTextAppearanceSize
import com.galnotra.sdk.base.ui.refreshTextSize
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.base.util.copyToClipboard
import com.galnotra.sdk.base.vip.LilithVip
import com.galnotra.sdk.base.web.BrowserStarter
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.AreaCodeType
import com.galnotra.sdk.common.constant.CommonSwitchType
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.ProcessUtil
import com.galnotra.sdk.compliance.useragreement.UserAgreementService
import com.galnotra.sdk.payment.tpp.AgreementPay
import com.galnotra.sdk.payment.tpp.TppPaymentAgreementSignStatus
import com.galnotra.sdk.payment.tpp.queryAgreementPaySignStatus
import com.galnotra.sdk.startCustomerServiceBySdk

import java.text.DecimalFormat
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

import com.galnotra.sdk.base.spi.inject
import com.galnotra.sdk.base.ui.runLoading
import com.galnotra.sdk.common.error.getErrCode
import com.galnotra.sdk.common.error.showError

/**
 * Uses the layout passed to the Fragment constructor, so every id looked up in onViewCreated comes
 * from it. onResponsiveConfigChanged comes from ResponsiveRefreshable and is also called directly
 * at the end of onViewCreated.
 */
internal class ProfileFragmentNew : Fragment(R.layout.lilith_sdk_profile_new),
    ResponsiveRefreshable {

    /**
     * Scoped to the fragment, so it outlives view recreation. userProfileFlow is what both
     * collectors render, and reload() is how a bind success or the refresh_profile result asks for
     * fresh data.
     */
    internal val viewModel by viewModels<ProfileViewModel>()

    /**
     * Queried once per view in onViewCreated. The legal links close over that single result, so
     * they keep its urls until the view is rebuilt.
     */
    private val userAgreementService: UserAgreementService by inject()
    /**
     * Built in onViewCreated with a success callback that reloads the profile and announces the
     * bound type, and an empty failure callback. The bindings list, the PGS dialog and the resumed
     * player id lookup all go through it.
     */
    private lateinit var bind: Bind
    /**
     * A getter, not a stored value: click handlers read the flow's value at click time, not the
     * state from when they were wired.
     */
    private val uiState get() = viewModel.userProfileFlow.value
    /**
     * Null for every state except Data, and each handler that needs profile data returns early on
     * null.
     */
    private val uiStateData get() = uiState as? Data

    /**
     * Read once when the fragment is constructed. When true, the bottom bar is gone for good and
     * the layout controller never moves or shows the inline switch button.
     */
    private val hideSwitchBtn = ChannelServiceFactory.getInstance()
        .isSceneHide(ChannelBehaviorScene.SwitchAccount)

    /**
     * Internal so ProfileFragmentNewUpdateViewRunnable can reach refreshFloating. It is lateinit
     * and set in onViewCreated before any listener that calls it is registered.
     */
    internal lateinit var layoutController: ProfileLayoutController

    private lateinit var bindingsRenderer: BindingsListRenderer

    /**
     * Internal because the package-level toggle function reaches the fragment's members from
     * outside the class. refreshAgreementPayStatus queries it through queryAgreementPaySignStatus.
     */
    internal val agreementPay: AgreementPay by inject()
    /**
     * The running sign or cancel request. A new toggle cancels it first, so a second tap replaces
     * the first request rather than adding to it.
     */
    private var agreementPayJob: Job? = null
    /**
     * The running status query. refreshAgreementPayStatus and toggleAgreementPay cancel it before
     * starting, so a stale reply cannot set the switch after a newer query or during a toggle.
     */
    private var agreementPayStatusJob: Job? = null
    /**
     * Kept so onDestroyView can unregister the same instance that was added to the scroll view's
     * observer.
     */
    private var scrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null

    /**
     * Wires the screen once per view. bind, layoutController and bindingsRenderer are created
     * first because handlers and collectors below use them. onResponsiveConfigChanged runs last,
     * so the resolver reaches a controller and renderer that already exist.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bind = Bind(
            requireActivity(),
            lifecycleScope,
            { _, param ->
                viewModel.reload()
                // Runs only on success, after the reload is requested; param.type tells listeners
                // which account type was bound.
                AccountNotification.notifyBindSuccess(param.type)
            },
            { _, _ ->
            })

        // Starts as one column and rearranges sections only when a layout pass reports a size
        // wider than tall. hideSwitchBtn tells it whether the inline switch button may be moved
        // and shown.
        layoutController = ProfileLayoutController(view, hideSwitchBtn)
        bindingsRenderer = BindingsListRenderer(
            view.findViewById(R.id.bindingsSection),
            view.findViewById(R.id.bindingsContainer),
            view.findViewById(R.id.pgsBindingsContainer),
        )

        view.findViewById<TextView>(R.id.title).text = getString(R.string.lilith_sdk_account_user_center)
        view.post {
            view.findViewById<ImageButton>(R.id.back).isVisible = true
        }
        view.findViewById<ImageButton>(R.id.back).doOnClick {
            // Both the title bar's back button and the floating one close the host activity.
            activity?.finish()
        }

        view.findViewById<ImageButton>(R.id.floatingBackButton).doOnClick {
            activity?.finish()
        }

        // When the scan switch is on, the close button is reused with the scan icon to start scan
        // login; otherwise it is hidden. This runs posted, after onViewCreated returns.
        view.post {
            if (CommonSwitchManager.commonSwitchValid(CommonSwitchType.TYPE_SHOW_SCAN)) {
                view.findViewById<ImageButton>(R.id.close).isVisible = true
                view.findViewById<ImageButton>(R.id.close).background =
                    resources.getDrawable(R.drawable.lilith_sdk_profile_ic_scan, null)
                view.findViewById<ImageButton>(R.id.close).doOnClick {
                    activity?.let { hostActivity -> ScanLoginManager.scanLogin(hostActivity) }
                }
            } else {
                view.findViewById<ImageButton>(R.id.close).isVisible = false
            }
        }

        view.findViewById<AppCompatImageView>(R.id.copy).doOnClick {
            uiStateData?.let {
                // Without an appUid nothing is copied and no toast appears.
                val userId = it.appUid ?: return@doOnClick
                context?.copyToClipboard(userId, "appUid")
                Toasts.show(context, getString(R.string.lilith_sdk_account_profile_copy_success))
            }
        }

        // With the switch hidden, the whole bottom bar goes. Otherwise only the inline copy starts
        // invisible, keeping its space, and ProfileLayoutController swaps between it and the
        // bottom bar as the column mode changes.
        if (hideSwitchBtn) {
            view.findViewById<FrameLayout>(R.id.bottomBar).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.inlineSwitchAccountButton).isInvisible = true
        }
        // Both switch buttons lead to the same switchAccount; the layout decides which one is
        // visible.
        view.findViewById<TextView>(R.id.switchAccountButton).doOnClick {
            switchAccount()
        }

        view.findViewById<TextView>(R.id.inlineSwitchAccountButton).doOnClick {
            switchAccount()
        }

        view.findViewById<TopFadingScrollView>(R.id.scrollView).apply {
            // Every scroll re-checks the floating back button, which the controller shows in one
            // column once scrollY reaches the title bar's bottom.
            val listener = ViewTreeObserver.OnScrollChangedListener {
                layoutController.refreshFloating()
            }
            scrollChangedListener = listener
            viewTreeObserver.addOnScrollChangedListener(listener)
        }

        // Reports each layout to the controller. It ignores zero sizes, re-limits the left panel
        // on every landscape pass, and moves sections only when width > height flips.
        view.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            layoutController.onSizeChanged(v.width, v.height)
        }

        // Guests get only a tip toast and stay logged in. Other users must confirm a dialog, after
        // which UserManager logs out and ProcessUtil.exit is called with 500L.
        view.findViewById<TextView>(R.id.logoutButton).doOnClick {
            LLog.d("ProfileFragment", "logoutButton clicked")
            val data = uiStateData ?: return@doOnClick
            activity?.let {
                if (data.isGuest) {
                    Toasts.show(it, getString(R.string.lilith_sdk_account_profile_logout_guest_tips))
                } else {
                    Alert.Builder(it)
                        .setCancelable(true)
                        .setMessage(getString(R.string.lilith_sdk_account_profile_logout_tips))
                        .setCancelButton()
                        .setConfirmButton { _, _ ->
                            UserManager.getInstance().logout()
                            ProcessUtil.exit(activity, 500L)
                        }.show()
                }
            }
        }

        view.findViewById<LinearLayout>(R.id.localAccountsRow).doOnClick {
            AccountNavigator.showProfile(activity, "local_accounts")
        }
        view.findViewById<LinearLayout>(R.id.deviceManagementRow).doOnClick {
            activity?.let { LLHDeviceManager.showDeviceManager(it) }
        }
        view.findViewById<LinearLayout>(R.id.agreementPayRow).doOnClick {
            toggleAgreementPay()
        }
        view.findViewById<LinearLayout>(R.id.deleteAccountRow).doOnClick {
            AccountNavigator.showDeleteAccount(activity, "usercenter")
        }
        // Opens the system app-details settings page, built from this package name with the
        // "package" scheme.
        view.findViewById<LinearLayout>(R.id.permissionsRow).doOnClick {
            startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.fromParts("package", activity?.packageName, null)
                },
            )
        }
        view.findViewById<LinearLayout>(R.id.contactSupportRow).doOnClick {
            LLog.d("ProfileFragment", "contactSupportRow clicked")
            CustomServiceFactory.getInstance().startCustomerServiceBySdk("account_center")
        }
        // Fetched once here; the five link handlers below all read this value.
        val userAgreement = userAgreementService.getUserAgreement()

        view.findViewById<TextView>(R.id.userAgreementLink).doOnClick {
            BrowserStarter.startBrowserActivity(activity, userAgreement?.termUrl, "", -1)
        }
        view.findViewById<TextView>(R.id.privacyPolicyLink).doOnClick {
            BrowserStarter.startBrowserActivity(activity, userAgreement?.privacyUrl, "", -1)
        }

        // Three more links are wired only when SDKConfig.isForeign is false. Otherwise the
        // personal-info link, its divider and the row holding the share and child-protection links
        // are hidden and never get handlers.
        if (!SDKConfig.isForeign) {
            view.findViewById<TextView>(R.id.personalInfoLink).doOnClick {
                BrowserStarter.startBrowserActivity(activity, userAgreement?.personalInfoUrl, "", -1)
            }
            view.findViewById<TextView>(R.id.thirdPartySharingLink).doOnClick {
                BrowserStarter.startBrowserActivity(activity, userAgreement?.thirdShareInfoUrl, "", -1)
            }
            view.findViewById<TextView>(R.id.childProtectionLink).doOnClick {
                BrowserStarter.startBrowserActivity(activity, userAgreement?.childSafetyUrl, "", -1)
            }
        } else {
            view.findViewById<TextView>(R.id.personalInfoLink).isVisible = false
            view.findViewById<View>(R.id.personalInfoLinkDivider).isVisible = false
            view.findViewById<LinearLayout>(R.id.shareLinkAndChildProtect).isVisible = false
        }
        // Unidentified users go to the identify flow. Identified users go to the update_identified
        // profile page only when SDKConfig.isForeign is false; otherwise the tap does nothing.
        view.findViewById<LinearLayout>(R.id.verifyRow).doOnClick {
            val data = uiStateData ?: return@doOnClick
            if (!data.isIdentified) {
                AccountNavigator.showIdentify(activity, true, false, true)
            } else if (!SDKConfig.isForeign) {
                AccountNavigator.showProfile(activity, "update_identified")
            }
        }

        view.findViewById<VipCardLayout>(R.id.vipRow).doOnClick {
            activity?.let {
                val showCode = LilithVip.showVip(it)
                // 2: the VIP page needs a bound Lilith account first
                if (showCode == LilithVip.LILITH_ID_NOT_BOUND) {
                    // After a successful bind the VIP page is shown again; a failed bind leaves
                    // the user on this screen.
                    AccountNavigator.showBindLilith(it) { commonResult ->
                        if (commonResult.isSuccess) {
                            LilithVip.showVip(it)
                        }
                    }
                }
            }
        }

        view.findViewById<TextView>(R.id.versionTextView).text = AppUtils.getSDKVersionName(context)

        // Publication builds hide contact support along with its divider. realignDividers then
        // skips that divider, since it checks visibility.
        if (SDKConfig.isPublication) {
            view.findViewById<LinearLayout>(R.id.contactSupportRow).visibility = View.GONE
            view.findViewById<View>(R.id.contactSupportDivider).visibility = View.GONE
        }

        // First alignment, from the initial visibility; updateView runs it again after each state
        // changes which rows show.
        realignDividers()

        // Renders every state for as long as the view exists, including NotLoggedIn, which
        // therefore finishes the activity even while the screen is paused.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.userProfileFlow.collect { updateView(it) }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // The block starts on each resume and is cancelled on pause, so the red point and the
            // PGS player id are fetched again every time the screen returns.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.collectWhileResumed(this@ProfileFragmentNew)
                // Waits for the first non-null bindings of this resume, then clears their red
                // point and asks bind for the PGS player id, passing false.
                launch {
                    val data = viewModel.bindingsFlow
                        .filterNotNull()
                        .first()
                    data.resetRedPoint()
                    bind.getPgsPlayerId(false)
                }
                // For each Data it looks up the profile red point, records it on the state, lets
                // the renderer merge in the current PGS player id, and then renders.
                viewModel.userProfileFlow.collect { state ->
                    if (state is Data) {
                        val status = RedPointLevelQueryHandler().queryStatus(RedPointType.PROFILE_TYPE)
                        // Any level other than NONE turns the VIP benefits red dot on.
                        state.hasVipRedPoint = status.level != RedPointLevel.NONE
                        bindingsRenderer.applyPgsPlayerId(state, bind.pgsPlayerId.value)
                        updateView(state)
                    }
                }
            }
        }

        // Listens on the parent manager for results keyed refresh_profile, tied to this fragment's
        // lifecycle. A bundle without needRefresh counts as false and triggers nothing.
        parentFragmentManager.setFragmentResultListener(
            "refresh_profile",
            this,
        ) { _, bundle ->
            if (bundle.getBoolean("needRefresh", false)) viewModel.reload()
        }
        // Applies size tokens for the current window once; later configuration changes arrive
        // through the same method.
        onResponsiveConfigChanged(requireActivity().currentWindowConfiguration())
    }

    override fun onDestroyView() {
        scrollChangedListener?.let { listener ->
            // The view is already detached here, so its own observer is a fresh one; the listener
            // was merged into the window's observer on attach.
            val observer = activity?.window?.decorView?.viewTreeObserver
            // Removing a listener from an observer that is no longer alive throws
            // IllegalStateException, hence the isAlive check.
            if (observer != null && observer.isAlive) observer.removeOnScrollChangedListener(listener)
        }
        // Cleared so the next view registers its own listener instead of keeping this one.
        scrollChangedListener = null
        super.onDestroyView()
    }

    /**
     * Called by both collectors. Each visibility is assigned from the state rather than toggled,
     * so rendering the same state again yields the same screen.
     */
    internal fun updateView(state: UserProfileUiState) {
        when (state) {
            is Data -> {
                val data = state
                // After onDestroyView the view is null and the state is dropped.
                val view = view ?: return

                // The bound account is the phone number when SDKConfig.isForeign is false and the
                // email otherwise; null and empty both count as none.
                val hasAccount = if (!SDKConfig.isForeign) {
                    !data.phone.isNullOrEmpty()
                } else {
                    !data.email.isNullOrEmpty()
                }

                view.findViewById<AppCompatImageView>(R.id.account_icon).setImageResource(
                    if (SDKConfig.isForeign) {
                        R.drawable.lilith_sdk_profile_ic_email
                    } else {
                        R.drawable.lilith_sdk_profile_ic_phone
                    },
                )

                // Plan B hides the title row, shows the leading spacer and zeroes the meta row's
                // top margin, leaving the account text as laid out. refreshAccountCardTokens also
                // keeps that margin at 0, so both places must change together.
                if (AbtestSnapshot.isPlanBForeign()) {
                    view.findViewById<LinearLayout>(R.id.accountInfoRowTitle).isGone = true
                    view.findViewById<AppCompatImageView>(R.id.accountMetaLeadingSpacer).isVisible = true
                    val layoutParams = view.findViewById<LinearLayout>(R.id.accountMetaRow)
                        .layoutParams as MarginLayoutParams
                    layoutParams.topMargin = 0
                    view.findViewById<LinearLayout>(R.id.accountMetaRow).setLayoutParams(layoutParams)
                } else if (hasAccount) {
                    // A bound account shows its value in bold, with the bind tag and its red dot
                    // hidden.
                    view.findViewById<TextView>(R.id.accountTextView).text =
                        if (SDKConfig.isForeign) data.email.toString() else data.phone.toString()
                    view.findViewById<TextView>(R.id.accountTextView)
                        .setTypeface(view.findViewById<TextView>(R.id.accountTextView).typeface, Typeface.BOLD)
                    view.findViewById<StatusChevronView>(R.id.bindTag).isGone = true
                    view.findViewById<StatusChevronView>(R.id.bindTag).setShowRedDot(false)
                } else {
                    // An unbound account shows prompt text in normal weight and a red-dotted bind
                    // tag that opens the email or phone bind screen, chosen by
                    // SDKConfig.isForeign.
                    view.findViewById<TextView>(R.id.accountTextView).text =
                        if (SDKConfig.isForeign) {
                            getString(R.string.lilith_sdk_bind_email)
                        } else {
                            "绑定手机号"
                        }
                    view.findViewById<TextView>(R.id.accountTextView)
                        .setTypeface(view.findViewById<TextView>(R.id.accountTextView).typeface, Typeface.NORMAL)
                    view.findViewById<StatusChevronView>(R.id.bindTag).isVisible = true
                    view.findViewById<StatusChevronView>(R.id.bindTag).setShowRedDot(true)
                    view.findViewById<StatusChevronView>(R.id.bindTag).doOnClick {
                        if (SDKConfig.isForeign) {
                            AccountNavigator.showBindEmail(activity)
                        } else {
                            AccountNavigator.showBindPhone(activity)
                        }
                    }
                }
                view.findViewById<TextView>(R.id.userIdTextView).text =
                    getString(R.string.lilith_sdk_account_profile_account_id) + data.appUid
                view.findViewById<TextView>(R.id.lastLoginTextView).text =
                    getString(R.string.lilith_sdk_account_profile_recent_login) +
                    ":  " + AppUtils.dateFormat(data.loginTime) + " " + data.loginPlace
                // The verify row is hidden when SDKConfig.isForeign is true, unless SDKConfig.area
                // is AreaCodeType.TYPE_VIETNAM; every other case shows it with the identified
                // state.
                if (SDKConfig.isForeign && SDKConfig.area != AreaCodeType.TYPE_VIETNAM) {
                    view.findViewById<LinearLayout>(R.id.verifyRow).isGone = true
                    view.findViewById<View>(R.id.verifyDivider).isGone = true
                } else {
                    view.findViewById<LinearLayout>(R.id.verifyRow).isVisible = true
                    view.findViewById<StatusChevronView>(R.id.identifiedTag).text =
                        if (data.isIdentified) {
                            getString(R.string.lilith_sdk_account_profile_identified)
                        } else {
                            getString(R.string.lilith_sdk_account_profile_not_verified)
                        }
                    // The chevron shows only when SDKConfig.isForeign is false, which is the one
                    // case where tapping as an identified user still leads somewhere.
                    view.findViewById<StatusChevronView>(R.id.identifiedTag).setShowChevron(!SDKConfig.isForeign)
                    // The tag's text color follows the same isIdentified check as its text.
                    view.findViewById<StatusChevronView>(R.id.identifiedTag).setTextColor(
                        resources.getColor(
                            if (data.isIdentified) {
                                R.color.lilith_sdk_profile_user_success
                            } else {
                                R.color.lilith_sdk_profile_user_text_secondary
                            },
                        ),
                    )
                }
                // The password row and its divider show only for foreign users with an email,
                // because the row's click passes that email to the set-password screen.
                view.findViewById<View>(R.id.pwdRowDivider).isVisible =
                    (SDKConfig.isForeign && !data.email.isNullOrEmpty())
                view.findViewById<LinearLayout>(R.id.pwdRow).isVisible =
                    (SDKConfig.isForeign && !data.email.isNullOrEmpty())

                view.findViewById<TextView>(R.id.pwdRowText).text =
                    getString(
                        if (data.hasPass) {
                            R.string.lilith_sdk_new_change_pass
                        } else {
                            R.string.lilith_sdk_new_set_pass
                        },
                    )

                // Rebound on every render, so the click always passes the email from the latest
                // state.
                view.findViewById<LinearLayout>(R.id.pwdRow).doOnClick {
                    AccountNavigator.showSetPassword(activity, data.email, false, false)
                }

                // hasVipRedPoint is filled in by the resumed collector before it calls this
                // method.
                view.findViewById<VipCardLayout>(R.id.vipRow).isVisible = (data.settings.showVip)
                view.findViewById<StatusChevronView>(R.id.vipBenefitsTag).setShowRedDot(data.hasVipRedPoint)
                // Drawn with this state's data and the controller's current column mode.
                renderBindings(data)

                view.findViewById<LinearLayout>(R.id.localAccountsRow).isVisible = (data.settings.showLocalAccounts)

                // Each row and its divider here follow the same flag, so realignDividers never
                // aligns a divider for one of these rows while the row is hidden.
                view.findViewById<View>(R.id.deviceManagementDivider).isVisible =
                    (data.settings.showDeviceManagement)
                view.findViewById<LinearLayout>(R.id.deviceManagementRow).isVisible =
                    (data.settings.showDeviceManagement)

                view.findViewById<LinearLayout>(R.id.agreementPayRow).isVisible =
                    (data.settings.shouldShowAgreementPay)
                view.findViewById<View>(R.id.agreementPayRowDivider).isVisible =
                    (data.settings.shouldShowAgreementPay)
                // The sign status is queried again on every render while the row shows, and each
                // call cancels the previous query.
                if (data.settings.shouldShowAgreementPay) {
                    refreshAgreementPayStatus()
                }

                view.findViewById<LinearLayout>(R.id.deleteAccountRow).isVisible =
                    (data.settings.showDeleteAccount)
                view.findViewById<View>(R.id.deleteAccountDivider).isVisible =
                    (data.settings.showDeleteAccount)

                // Run again because rows and dividers may have just changed visibility, and only
                // visible dividers are aligned.
                realignDividers()

                // The security section is shown only while at least one of its rows is visible
                view.findViewById<LinearLayout>(R.id.securitySection).isVisible =
                    (view.findViewById<LinearLayout>(R.id.localAccountsRow).isVisible ||
                        view.findViewById<LinearLayout>(R.id.deviceManagementRow).isVisible ||
                        view.findViewById<LinearLayout>(R.id.agreementPayRow).isVisible)

                // Must follow the securitySection visibility set above. It does nothing until
                // onResponsiveConfigChanged has given the controller a resolver.
                layoutController.syncSecuritySectionMargin()
                // Waits for the next pre-draw so root is measured. The footer docks to the bottom
                // of the right column only when root is wider than tall, which matches the
                // controller's two-column rule.
                view.doOnPreDraw {
                    val root = view.findViewById<ViewGroup>(R.id.root)
                    if (root.width > root.height) {
                        layoutController.applyDockedFooterGap()
                    }
                }
            }
            // A logged-out state closes the host activity instead of rendering.
            NotLoggedIn -> {
                LLog.w("ProfileFragment", "Not logged in, finish activity")
                activity?.finish()
            }
            else -> Unit
        }
    }

    /**
     * Passes the column mode so the renderer can lay out bindings for it. The primary login type
     * opens the email or phone bind screen, chosen by SDKConfig.isForeign; every other type goes
     * through bind.bindThirdParty, and PGS entries go to onClickPgsBinding.
     */
    private fun renderBindings(profile: Data) {
        bindingsRenderer.render(
            profile,
            layoutController.isTwoColumn,
            { type ->
                if (type == LoginType.TYPE_LILITH_LOGIN) {
                    if (SDKConfig.isForeign) {
                        AccountNavigator.showBindEmail(activity)
                    } else {
                        AccountNavigator.showBindPhone(activity)
                    }
                } else {
                    bind.bindThirdParty(type)
                }
            },
            { isBound, type -> onClickPgsBinding(isBound, type) },
        )
    }

    /**
     * Asks for confirmation first, with a message that matches the action. When already bound,
     * confirming unlinks through BindHandler; when not, it calls bind.bindThirdParty with the
     * given type. Cancel does nothing, and without a context no dialog opens.
     */
    internal fun onClickPgsBinding(isBound: Boolean, openIdType: LoginType) {
        val context = context ?: return
        val hint = if (isBound) {
            R.string.lilith_sdk_sp_uiless_pgs_unlink
        } else {
            R.string.lilith_sdk_sp_uiless_sdk_pgs_link
        }
        Alert.Builder(context)
            .setMessage(hint)
            .setPositiveButton(R.string.lilith_sdk_abroad_common_confirm) { _, _ ->
                if (isBound) {
                    HandlerFactory.get(BindHandler::class.java).unLinkGPSMap()
                } else {
                    bind.bindThirdParty(openIdType)
                }
            }
            .setNegativeButton(R.string.lilith_sdk_abroad_common_cancel)
            .show()
    }

    /**
     * Builds one resolver for the new configuration and hands it to the controller first, because
     * syncSecuritySectionMargin and syncFooterPaddingTop return early without one. The token
     * passes follow, then the renderer with the current column mode, then the margin and padding
     * syncs.
     */
    override fun onResponsiveConfigChanged(newConfig: Configuration) {
        val view = view ?: return
        val resolver = ResponsiveResolver(view.context, newConfig)
        layoutController.setResolver(resolver)
        view.refreshProfileTitleBar(resolver)
        refreshAccountCardTokens(view, resolver)
        refreshRowTokens(view, resolver)
        refreshChromeTokens(view, resolver)
        bindingsRenderer.refreshResponsive(resolver, layoutController.isTwoColumn)
        layoutController.syncSecuritySectionMargin()
        layoutController.syncFooterPaddingTop()
        // Here the fragment view's own size decides, while updateView compares root's. In both
        // places, docking runs only when the view is wider than tall.
        view.doOnPreDraw {
            if (view.width > view.height) {
                layoutController.applyDockedFooterGap()
            }
        }
    }

    private fun refreshAccountCardTokens(view: View, resolver: ResponsiveResolver) {
        view.findViewById<TopFadingScrollView>(R.id.scrollView)
            .refreshPaddingBottom(R.dimen.lilith_sdk_profile_mobile_space_lg, resolver)
        view.findViewById<LinearLayout>(R.id.panelContent)
            .refreshPaddingHorizontal(
                R.dimen.lilith_sdk_profile_mobile_space_md,
                R.dimen.lilith_sdk_profile_mobile_space_md,
                resolver,
            )
        view.findViewById<LinearLayout>(R.id.profileCard)
            .refreshBackground(R.drawable.lilith_sdk_profile_group_bg, resolver)
        view.findViewById<LinearLayout>(R.id.accountInfoRow)
            .refreshPaddingHorizontal(
                R.dimen.lilith_sdk_profile_mobile_space_md,
                R.dimen.lilith_sdk_profile_mobile_space_md,
                resolver,
            )
        view.findViewById<AppCompatImageView>(R.id.account_icon)
            .refreshProfileRowLeadingIcon(resolver)
        view.findViewById<TextView>(R.id.accountTextView)
            .refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_lg, resolver)
        view.findViewById<StatusChevronView>(R.id.bindTag).refreshResponsive(resolver)
        // Plan B keeps the meta row flush with a zero top margin, matching updateView; every other
        // case takes the xs space.
        if (AbtestSnapshot.isPlanBForeign()) {
            view.findViewById<LinearLayout>(R.id.accountMetaRow).updateLayoutParams<MarginLayoutParams> {
                topMargin = 0
            }
        } else {
            view.findViewById<LinearLayout>(R.id.accountMetaRow)
                .refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_xs, resolver)
        }
        view.findViewById<AppCompatImageView>(R.id.accountMetaLeadingSpacer)
            .refreshProfileRowLeadingIcon(resolver)
        view.findViewById<TextView>(R.id.userIdTextView).refreshTextAppearanceSize(PROFILE_TEXT_SECONDARY, resolver)
        view.findViewById<AppCompatImageView>(R.id.copy)
            .refreshSize(R.dimen.lilith_sdk_profile_mobile_icon_size_xs, resolver)
        view.findViewById<TextView>(R.id.lastLoginTextView).refreshTextAppearanceSize(PROFILE_TEXT_SECONDARY, resolver)
        view.findViewById<TextView>(R.id.lastLoginTextView)
            .refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_2xs, resolver)
    }

    /**
     * The eight settings rows share one sizing rule from refreshProfileSettingsRow: icon as child
     * 0, text as child 1, and the trailing view last.
     */
    private fun refreshRowTokens(view: View, resolver: ResponsiveResolver) {
        listOf(
            view.findViewById<LinearLayout>(R.id.pwdRow),
            view.findViewById<LinearLayout>(R.id.verifyRow),
            view.findViewById<LinearLayout>(R.id.localAccountsRow),
            view.findViewById<LinearLayout>(R.id.deviceManagementRow),
            view.findViewById<LinearLayout>(R.id.agreementPayRow),
            view.findViewById<LinearLayout>(R.id.permissionsRow),
            view.findViewById<LinearLayout>(R.id.contactSupportRow),
            view.findViewById<LinearLayout>(R.id.deleteAccountRow),
        ).forEach { (it as? ViewGroup)?.refreshProfileSettingsRow(resolver) }
        view.findViewById<StatusChevronView>(R.id.identifiedTag).refreshResponsive(resolver)
        view.findViewById<TextView>(R.id.agreementPayTitle).refreshTextAppearanceSize(PROFILE_TEXT_PRIMARY, resolver)
        view.findViewById<TextView>(R.id.agreementPayHint).refreshTextAppearanceSize(PROFILE_TEXT_SECONDARY, resolver)
        view.findViewById<VipCardLayout>(R.id.vipRow)
            .refreshBackground(R.drawable.lilith_sdk_profile_vip_card_bg, resolver)
        view.findViewById<VipCardLayout>(R.id.vipRow)
            .refreshPaddingHorizontal(
                R.dimen.lilith_sdk_profile_mobile_space_md,
                R.dimen.lilith_sdk_profile_mobile_space_md,
                resolver,
            )
        view.findViewById<VipCardLayout>(R.id.vipRow)
            .refreshPaddingTop(R.dimen.lilith_sdk_profile_mobile_space_xl, resolver)
        view.findViewById<VipCardLayout>(R.id.vipRow)
            .refreshPaddingBottom(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        view.findViewById<LinearLayout>(R.id.vipTextGroup)
            .refreshMinHeight(R.dimen.lilith_sdk_profile_mobile_icon_size_md, resolver)
        view.findViewById<VipCardLayout>(R.id.vipRow)
            .refreshMarginBottom(R.dimen.lilith_sdk_profile_mobile_space_xs, resolver)
        (view.findViewById<VipCardLayout>(R.id.vipRow).getChildAt(0) as? ImageView)
            ?.refreshProfileRowLeadingIcon(resolver)
        view.findViewById<TextView>(R.id.vipDescText)
            .refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md, resolver)
        view.findViewById<StatusChevronView>(R.id.vipBenefitsTag).refreshResponsive(resolver)
        view.findViewById<LinearLayout>(R.id.bindingsContainer)
            .refreshBackground(R.drawable.lilith_sdk_profile_group_bg, resolver)
        view.findViewById<LinearLayout>(R.id.pgsBindingsContainer)
            .refreshBackground(R.drawable.lilith_sdk_profile_group_bg, resolver)
        // The group background goes on each section's first child rather than on the section
        // itself.
        view.findViewById<LinearLayout>(R.id.securitySection).let { section ->
            (section as? ViewGroup)?.getChildAt(0)?.refreshBackground(R.drawable.lilith_sdk_profile_group_bg, resolver)
        }
        view.findViewById<LinearLayout>(R.id.settingsSection).let { section ->
            (section as? ViewGroup)?.getChildAt(0)?.refreshBackground(R.drawable.lilith_sdk_profile_group_bg, resolver)
        }
    }

    /**
     * Both switch buttons get the same background, padding and text size, so whichever one the
     * layout shows looks alike.
     */
    private fun refreshChromeTokens(view: View, resolver: ResponsiveResolver) {
        listOf(
            view.findViewById<TextView>(R.id.inlineSwitchAccountButton),
            view.findViewById<TextView>(R.id.switchAccountButton),
        ).forEach {
            it.refreshBackground(R.drawable.lilith_sdk_profile_switch_btn_bg, resolver)
            it.refreshPaddingVertical(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
            it.refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md, resolver)
        }
        view.findViewById<TextView>(R.id.inlineSwitchAccountButton)
            .refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_lg, resolver)
        view.findViewById<TextView>(R.id.logoutButton)
            .refreshBackground(R.drawable.lilith_sdk_profile_logout_btn_bg, resolver)
        view.findViewById<TextView>(R.id.logoutButton)
            .refreshPaddingVertical(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        view.findViewById<TextView>(R.id.logoutButton)
            .refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md, resolver)
        view.findViewById<FrameLayout>(R.id.bottomBar)
            .refreshPaddingHorizontal(
                R.dimen.lilith_sdk_profile_mobile_space_md,
                R.dimen.lilith_sdk_profile_mobile_space_md,
                resolver,
            )
        view.findViewById<FrameLayout>(R.id.bottomBar)
            .refreshPaddingTop(R.dimen.lilith_sdk_profile_mobile_space_md, resolver)
        view.findViewById<FrameLayout>(R.id.bottomBar)
            .refreshPaddingBottom(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        view.findViewById<ImageButton>(R.id.floatingBackButton)
            .refreshMarginStart(R.dimen.lilith_sdk_profile_mobile_space_lg, resolver)
        view.findViewById<ImageButton>(R.id.floatingBackButton)
            .refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        view.findViewById<ImageButton>(R.id.floatingBackButton)
            .refreshPaddingVertical(R.dimen.lilith_sdk_profile_mobile_space_xs, resolver)
        view.findViewById<ImageButton>(R.id.floatingBackButton)
            .refreshPaddingHorizontal(
                R.dimen.lilith_sdk_profile_mobile_space_xs,
                R.dimen.lilith_sdk_profile_mobile_space_xs,
                resolver,
            )
        view.findViewById<LinearLayout>(R.id.landscapeRoot)
            .refreshPaddingHorizontal(
                R.dimen.lilith_sdk_profile_mobile_space_md,
                R.dimen.lilith_sdk_profile_mobile_space_md,
                resolver,
            )
        view.findViewById<TopFadingScrollView>(R.id.rightScroll)
            .refreshMarginStart(R.dimen.lilith_sdk_profile_mobile_space_md, resolver)
        view.findViewById<TopFadingScrollView>(R.id.rightScroll)
            .refreshPaddingBottom(R.dimen.lilith_sdk_profile_mobile_space_md, resolver)
        // All legal links and the version text share PROFILE_PRIVACY_INFO, including the links
        // hidden when SDKConfig.isForeign is true.
        listOf<TextView>(
            view.findViewById(R.id.userAgreementLink),
            view.findViewById(R.id.privacyPolicyLink),
            view.findViewById(R.id.personalInfoLink),
            view.findViewById(R.id.thirdPartySharingLink),
            view.findViewById(R.id.childProtectionLink),
            view.findViewById(R.id.versionTextView),
        ).forEach { it.refreshTextAppearanceSize(PROFILE_PRIVACY_INFO, resolver) }
        view.findViewById<LinearLayout>(R.id.footer)
            .refreshPaddingBottom(R.dimen.lilith_sdk_profile_mobile_space_md, resolver)
        listOf<View>(
            view.findViewById(R.id.agreementLinksDivider),
            view.findViewById(R.id.personalInfoLinkDivider),
            view.findViewById(R.id.shareLinksDivider),
        ).forEach { it.refreshMarginHorizontal(R.dimen.lilith_sdk_profile_mobile_space_xs, resolver) }
    }

    /**
     * Each array is ordered divider, row, start reference, end reference. realignDividers
     * destructures them in that order, so any new entry must follow it.
     */
    private fun dividerSpecs(view: View): List<Array<View>> = listOf(
        arrayOf(
            view.findViewById(R.id.verifyDivider),
            view.findViewById(R.id.verifyRow),
            view.findViewById(R.id.verifyRowText),
            view.findViewById(R.id.identifiedTag),
        ),
        arrayOf(
            view.findViewById(R.id.pwdRowDivider),
            view.findViewById(R.id.pwdRow),
            view.findViewById(R.id.pwdRowText),
            view.findViewById(R.id.pwdChevronView),
        ),
        arrayOf(
            view.findViewById(R.id.deviceManagementDivider),
            view.findViewById(R.id.deviceManagementRow),
            view.findViewById(R.id.deviceManagementRowText),
            view.findViewById(R.id.deviceManagementChevron),
        ),
        arrayOf(
            view.findViewById(R.id.agreementPayRowDivider),
            view.findViewById(R.id.agreementPayRow),
            view.findViewById(R.id.agreementPayTextContainer),
            view.findViewById(R.id.agreementPaySwitch),
        ),
        arrayOf(
            view.findViewById(R.id.contactSupportDivider),
            view.findViewById(R.id.contactSupportRow),
            view.findViewById(R.id.contactSupportRowText),
            view.findViewById(R.id.contactSupportChevron),
        ),
        arrayOf(
            view.findViewById(R.id.deleteAccountDivider),
            view.findViewById(R.id.deleteAccountRow),
            view.findViewById(R.id.deleteAccountRowText),
            view.findViewById(R.id.deleteAccountChevron),
        ),
    )

    /**
     * Skips hidden dividers; each visible one is aligned at its next pre-draw, once positions are
     * known.
     */
    internal fun realignDividers() {
        val view = view ?: return
        dividerSpecs(view)
            .filter { (divider, _, _, _) -> divider.isVisible }
            .forEach { (divider, row, start, end) ->
                alignDividerToRowContent(divider, row, start, end)
            }
    }

    /**
     * Guests must confirm a tip dialog before the switch screen opens, while other users go
     * straight there. Nothing happens without an activity or profile data.
     */
    private fun switchAccount() {
        val activity = activity ?: return
        val data = uiStateData ?: return
        if (data.isGuest) {
            Alert.Builder(activity)
                .setMessage(R.string.lilith_sdk_new_bind_account_dialog_content_tourist_tips)
                .setConfirmButton { _, _ -> doSwitchAccount() }
                .setCancelButton()
                .show()
        } else {
            doSwitchAccount()
        }
    }

    private fun doSwitchAccount() {
        AccountNavigator.showSwitchAccount(
            activity,
            AccountNavigator.SwitchAccountOptions(
                false,
                true,
                true,
                true,
                false,
            ),
        )
    }

    /**
     * Launched in the view lifecycle scope, so it ends with the view. The view is checked again
     * after the suspend call because it may be gone by then.
     */
    internal fun refreshAgreementPayStatus() {
        agreementPayStatusJob?.cancel()
        agreementPayStatusJob = viewLifecycleOwner.lifecycleScope.launch {
            try {
                val result = agreementPay.queryAgreementPaySignStatus()
                val root = view ?: return@launch
                root.findViewById<Switch>(R.id.agreementPaySwitch).isChecked =
                    result.status == TppPaymentAgreementSignStatus.SIGNED
                // The amount is divided by 100 and formatted with at most two decimals: 5000 gives
                // 50, 1234 gives 12.34 and 150 gives 1.5.
                root.findViewById<TextView>(R.id.agreementPayHint).text =
                    "单笔支付" + DecimalFormat("0.##").format(result.amount / 100.0) + "元内无需验证密码"
            } catch (e: CancellationException) {
                // Cancellation is rethrown, so a replaced or ended query stops quietly instead of
                // being logged as an error.
                throw e
            } catch (e: Throwable) {
                // Other failures are only logged; the switch and hint keep their last values.
                LLog.e("ProfileFragment", "queryAgreementPaySignStatus error", e)
            }
        }
    }

    /**
     * Stops if the view is gone. It cancels the status query so that query cannot set the switch
     * mid-request, and cancels the previous toggle so only the latest tap drives a request.
     */
    private fun toggleAgreementPay() {
        val switch = view?.findViewById<Switch>(R.id.agreementPaySwitch) ?: return
        agreementPayStatusJob?.cancel()
        agreementPayJob?.cancel()
        agreementPayJob = viewLifecycleOwner.lifecycleScope.launch {
            toggleAgreementPay(switch)
        }
    }

    /**
     * Each call builds a new action around this fragment and invokes it at once. In this file,
     * only toggleAgreementPay(switch) calls these, inside runLoading.
     */
    internal suspend fun requestAgreementPaySign() = RequestAgreementPayAction(this)()

    internal suspend fun cancelAgreementPaySign() = CancelAgreementPayAction(this)()

    /**
     * Sets the divider's start and end margins so it spans from the start reference's left edge to
     * the end reference's right edge. Neither inset is ever smaller than the row's padding on that
     * side.
     */
    private fun alignDividerToRowContent(
        divider: View,
        row: View,
        startReference: View,
        endReference: View,
    ) {
        // Deferred to pre-draw so all on-screen positions are measured.
        divider.doOnPreDraw {
            val dividerLocation = IntArray(2).also(divider::getLocationOnScreen)
            val startLocation = IntArray(2).also(startReference::getLocationOnScreen)
            val endLocation = IntArray(2).also {
                endReference.getLocationOnScreen(it)
                it[0] += endReference.width
            }
            // Screen x values make views in different parents comparable. Example: the divider is
            // at 100 and 800 wide, the start reference is at 148, and the end reference is at 820
            // and 40 wide (right edge 860). That gives insetStart 48 and insetEnd 40, and each is
            // raised to the row's padding if it is smaller.
            val insetStart = (startLocation[0] - dividerLocation[0]).coerceAtLeast(row.paddingLeft)
            val insetEnd = (dividerLocation[0] + divider.width - endLocation[0]).coerceAtLeast(row.paddingRight)
            divider.updateLayoutParams<MarginLayoutParams> {
                marginStart = insetStart
                marginEnd = insetEnd
            }
        }
    }
}

/**
 * Log tag for the package-level toggle function below.
 */
private const val TAG = "ProfileFragment"

/**
 * Treats the switch's checked state as the current sign status: unchecked asks for a signature,
 * checked cancels it. Either way the status is queried again at the end, unless the coroutine was
 * cancelled.
 */
internal suspend fun ProfileFragmentNew.toggleAgreementPay(switch: Switch) {
    LLog.d(TAG, "toggleAgreementPay current isChecked: ${switch.isChecked}")
    if (!switch.isChecked) {
        try {
            // Without a context, neither the request nor the toast runs, but the status is still
            // queried again.
            context?.let { ctx ->
                ctx.runLoading(block = {
                    requestAgreementPaySign()
                })
            }
            // Reached only when the request inside runLoading returned without throwing.
            context?.let { Toasts.show(it, R.string.lilith_sdk_agreement_pay_sign_sucess) }
        } catch (e: CancellationException) {
            // Rethrown so a newer toggle or a destroyed view ends the coroutine without an error
            // message or a status refresh.
            throw e
        } catch (throwable: Throwable) {
            LLog.e(TAG, "requestAgreementPaySign error", throwable)
            // The lambda gives specific messages for error codes 4001 and 13028 and returns null
            // for any other code; fallbackRes is passed alongside it.
            context?.let { ctx ->
                ctx.showError(throwable, fallbackRes = R.string.lilith_sdk_agreement_pay_sign_fail) { c, t ->
                    when (t.getErrCode()) {
                        4001 -> c.getString(R.string.lilith_sdk_agreement_pay_err_alipay_not_installed)
                        13028 -> c.getString(R.string.lilith_sdk_agreement_pay_err_already_signed)
                        else -> null
                    }
                }
            }
        }
    } else {
        try {
            context?.let { ctx ->
                ctx.runLoading(block = {
                    cancelAgreementPaySign()
                })
            }
            context?.let { Toasts.show(it, R.string.lilith_sdk_agreement_pay_unsign_success) }
        } catch (e: CancellationException) {
            throw e
        } catch (throwable: Throwable) {
            LLog.e(TAG, "cancelAgreementPaySign error", throwable)
            // Same pattern for cancelling, with only code 13026 given its own message.
            context?.let { ctx ->
                ctx.showError(throwable, fallbackRes = R.string.lilith_sdk_agreement_pay_unsign_fail) { c, _ ->
                    when (throwable.getErrCode()) {
                        13026 -> c.getString(R.string.lilith_sdk_agreement_pay_err_not_exist)
                        else -> null
                    }
                }
            }
        }
    }
    // Runs after success or a handled failure, so the switch and hint come back in line with the
    // queried status.
    refreshAgreementPayStatus()
}

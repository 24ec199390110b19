/*
 * Shows the signed-in user's account center and switches its layout between one and two columns to
 * fit the screen. In onViewCreated, the fixed controls are wired once and two coroutines are
 * started: one renders each ProfileUiState from the view model through updateView and updateGrid,
 * and one runs the view model's resumed-only work. A layout listener measures the root view and
 * calls setTwoColumn, which calls updateLayout only when the mode flips. updateLayout uses
 * moveInto to reparent the main panel and the grid. Click handlers read the latest state through
 * uiStateData, so they act on current data.
 */
package com.galnotra.sdk.account.ui.profile

import android.graphics.drawable.Animatable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galnotra.sdk.startCustomerServiceBySdk
import com.galnotra.sdk.account.device.manager.LLHDeviceManager
import com.galnotra.sdk.account.ui.AccountNavigator
import com.galnotra.sdk.base.channel.ChannelBehaviorScene
import com.galnotra.sdk.base.channel.ChannelServiceFactory
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.psp.CustomServiceFactory
import com.galnotra.sdk.base.scanlogin.ScanLoginManager
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.base.ui.view.SimpleRecyclerListAdapter
import com.galnotra.sdk.base.ui.view.SpaceItemDecoration
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.base.util.copyToClipboard
import com.galnotra.sdk.base.vip.LilithVip
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.AreaCodeType
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.ViewUtils
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ProfileFragment : Fragment(R.layout.lilith_sdk_profile) {

    private val TAG = "ProfileFragment"

    private val viewModel: ProfileViewModel by viewModels()
    /**
     * Read once when the fragment is constructed, so a change in the channel setting shows only in
     * a later fragment instance.
     */
    private val hideSwitchBtn = ChannelServiceFactory.getInstance()
        .isSceneHide(ChannelBehaviorScene.SwitchAccount)


    /**
     * Reads the flow's current value on every access, not a snapshot taken when a handler was set.
     */
    private val uiState: UserProfileUiState
        get() = viewModel.userProfileFlow.value

    /**
     * Null for any state other than Data, so actions that depend on it do nothing until data has
     * loaded.
     */
    private val uiStateData: UserProfileUiState.Data?
        get() = uiState as? UserProfileUiState.Data

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)

    /**
     * Assigned in onViewCreated before the collectors start, which matters because updateGrid
     * calls submitList on it.
     */
    private lateinit var gridAdapter: SimpleRecyclerListAdapter<GridCell>

    /** Computed responsive layout state: true = two-column (wide screen), false = single-column */
    private var isTwoColumn = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment instance can outlive its view, so the flag is reset to match the freshly
        // inflated view; otherwise a stale true would stop setTwoColumn from arranging a new wide
        // view.
        isTwoColumn = false

        // Runs on every layout pass, including the passes caused by updateLayout reparenting
        // views; setTwoColumn only acts on a change, so this cannot loop.
        view.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            val viewWidth = v.width
            val minWideThreshold = getDp(600)
            // Two columns need both width of at least 600dp and width of at least height. For
            // example, at density 2.0 the threshold is 1200px, so 1400x800 gives two columns, but
            // 1400x1600 stays single-column.
            setTwoColumn(viewWidth >= minWideThreshold && viewWidth >= v.height)
        }

        view.findViewById<TextView>(R.id.title).text = getString(R.string.lilith_sdk_account_user_center)
        // Copies only when the state is Data with a non-null appUid; otherwise the tap does
        // nothing and no toast appears.
        view.findViewById<AppCompatImageView>(R.id.copy).doOnClick {
            uiStateData?.appUid?.also { currentAppUid ->
                this.context?.copyToClipboard(currentAppUid, "appUid")
                Toasts.show(this.context, getString(R.string.lilith_sdk_account_profile_copy_success))
            }
        }
        // Only hides the button; the click handler below is still attached.
        if (hideSwitchBtn) {
            view.findViewById<Button>(R.id.switchAccountButton).visibility = View.GONE
        }
        view.findViewById<Button>(R.id.switchAccountButton).doOnClick {
            switchAccount()
        }
        if (SDKConfig.isPublication) view.findViewById<Button>(R.id.contactSupportButton).visibility = View.GONE
        view.findViewById<Button>(R.id.contactSupportButton).doOnClick {
            LLog.d(TAG, "contactSupportButton clicked")
            CustomServiceFactory.getInstance()
                .startCustomerServiceBySdk("account_center")
        }
        view.findViewById<TextView>(R.id.versionTextView).text = AppUtils.getSDKVersionName(context)

        // Starts empty; rows arrive through updateGrid via submitList.
        gridAdapter = SimpleRecyclerListAdapter(
            R.layout.lilith_sdk_profile_grid_item,
            emptyList(),
            { holder, item ->
                holder.itemView.findViewById<AppCompatImageView>(R.id.cellIcon).setImageResource(item.iconResId)
                holder.itemView.findViewById<TextView>(R.id.cellTitle).text = item.title
                // The click is rebound on each bind, so a recycled holder always runs the action
                // of the item it currently shows.
                holder.itemView.doOnClick { item.click() }
            }
        )
        (view.findViewById<RecyclerView>(R.id.gridRecyclerView)).itemAnimator = null
        (view.findViewById<RecyclerView>(R.id.gridRecyclerView)).layoutManager =
            GridLayoutManager(context, 3)
        (view.findViewById<RecyclerView>(R.id.gridRecyclerView)).addItemDecoration(
            SpaceItemDecoration(
            getDp( 10), getDp(10)
        )
        )
        (view.findViewById<RecyclerView>(R.id.gridRecyclerView)).adapter = gridAdapter

        // Collects for as long as the view lifecycle exists, not only while it is started, and
        // hands every state to updateView.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.userProfileFlow.collect {
                updateView(it)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // collectWhileResumed is started each time the view reaches RESUMED and cancelled when
            // it drops below, so its work runs only while the screen is in front.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.collectWhileResumed(this@ProfileFragment)
            }
        }

        // Listen for profile refresh requests
        parentFragmentManager.setFragmentResultListener(
            "refresh_profile",
            this
        ) { _, bundle ->
            if (bundle.getBoolean("needRefresh", false)) {
                viewModel.reload()
            }
        }
    }

    private fun getDp(dp: Int): Int {
        // Truncates toward zero; for example, 10dp at density 2.625 is 26.25, which gives 26px.
        return (dp * resources.displayMetrics.density).toInt()
    }

    private fun updateView(uiState: UserProfileUiState) {
        // A logged-out state closes the whole hosting activity, not just this fragment.
        if (uiState == UserProfileUiState.NotLoggedIn) {
            LLog.w(TAG, "Not logged in, finish activity")
            activity?.finish()
            return
        }

        // Any state that is neither NotLoggedIn nor Data leaves the current views as they are.
        val state = uiState as? UserProfileUiState.Data
            ?: return

        val view = view ?: return

        // Foreign builds judge the account by email and others by phone; this flag drives the gift
        // icon, the account text and the bind button below.
        val hasAccountInfo = if (SDKConfig.isForeign) !state.email.isNullOrEmpty() else !state.phone.isNullOrEmpty()
        view.findViewById<TextView>(R.id.userIdTextView).text =
            (if (SDKConfig.isForeign) "UID " else "编号: ") + state.appUid
        view.findViewById<TextView>(R.id.accountTypeTag).visibility =
            if (state.isGuest) View.VISIBLE else View.GONE
        // Once hidden here, the tag is never shown again in this code, and the visibility check
        // below then skips its text and click setup.
        if (SDKConfig.isForeign && SDKConfig.area != AreaCodeType.TYPE_VIETNAM) {
            view.findViewById<TextView>(R.id.identifiedTag).visibility = View.GONE
        }
        if (view.findViewById<TextView>(R.id.identifiedTag).visibility == View.VISIBLE) {
            view.findViewById<TextView>(R.id.identifiedTag).text =
                if (state.isIdentified) getString(R.string.lilith_sdk_account_profile_verified) else getString(
                    R.string.lilith_sdk_account_profile_not_verified
                )
            view.findViewById<TextView>(R.id.identifiedTag).isActivated = state.isIdentified
            if (!state.isIdentified) {
                view.findViewById<TextView>(R.id.identifiedTag).doOnClick {
                    AccountNavigator.showIdentify(activity, true, false, true)
                }
            } else {
                // Clears a handler that an earlier unverified state may have set, so a verified
                // tag no longer opens identity verification.
                view.findViewById<TextView>(R.id.identifiedTag).setOnClickListener(null)
            }
        }
        // Uses the "yyyy-MM-dd" pattern in the default time zone; for example, a loginTime of 0 in
        // a UTC zone gives "1970-01-01".
        view.findViewById<TextView>(R.id.lastLoginTextView).text =
            getString(R.string.lilith_sdk_account_profile_recent_login) + " ${dateFormat(state.loginTime)} ${state.loginPlace}"

        view.findViewById<LinearLayout>(R.id.vipRow).visibility =
            if (state.settings.showVip) View.VISIBLE else View.GONE
        // A handler is attached even when the row is hidden. If showVip reports that the account
        // is not bound, the bind flow opens, and only a successful bind retries showVip.
        view.findViewById<LinearLayout>(R.id.vipRow).doOnClick {
            activity?.let {
                // 2: VIP page could not be opened because no account is bound
                if (LilithVip.showVip(it) == LilithVip.LILITH_ID_NOT_BOUND) {
                    AccountNavigator.showBindLilith(it) { result ->
                        if (result.isSuccess) {
                            LilithVip.showVip(it)
                        }
                    }
                }
            }
        }
        view.findViewById<View>(R.id.vipRedPoint).visibility =
            if (state.hasVipRedPoint) View.VISIBLE else View.GONE
        // Resource id 0 clears the image, so the animated gift appears only while no email or
        // phone is bound; start runs only when the drawable is Animatable.
        view.findViewById<ImageView>(R.id.vipGiftIcon)
            .setImageResource(if (hasAccountInfo) 0 else R.drawable.lilith_sdk_vip_gift)
        (view.findViewById<ImageView>(R.id.vipGiftIcon).drawable as? Animatable)?.start()

        view.findViewById<TextView>(R.id.account_title).text =
            if (SDKConfig.isForeign) getString(R.string.lilith_sdk_new_email) else "手机号"
        view.findViewById<AppCompatImageView>(R.id.account_icon).setImageResource(
            if (SDKConfig.isForeign) R.drawable.lilith_sdk_profile_icon_email else R.drawable.lilith_sdk_profile_icon_phone
        )
        // The text is set in every case, but the visibility below hides it when no account info
        // exists.
        view.findViewById<TextView>(R.id.accountTextView).text =
            String.format("%s", if (SDKConfig.isForeign) state.email else state.phone)
        view.findViewById<TextView>(R.id.accountTextView).visibility =
            if (hasAccountInfo) View.VISIBLE else View.GONE
        view.findViewById<AppCompatButton>(R.id.bindAccountButton).visibility =
            if (hasAccountInfo) View.GONE else View.VISIBLE
        // Opens the email binding flow for foreign builds and the phone binding flow otherwise.
        view.findViewById<AppCompatButton>(R.id.bindAccountButton).doOnClick {
            when {
                SDKConfig.isForeign -> AccountNavigator.showBindEmail(activity)
                else -> AccountNavigator.showBindPhone(activity)
            }
        }
        updateGrid(state)
    }

    /**
     * Rebuilds the whole list on each state. Cells keep a fixed order: bindings, local accounts,
     * scan, devices, agreement pay, password, then delete. Each cell appears only if its settings
     * flag is true, and all flags false gives an empty grid.
     */
    private fun updateGrid(state: UserProfileUiState.Data) {
        val items = mutableListOf<GridCell>()
        state.run {
            if (settings.showAccountBindings) {
                items.add(
                    GridCell(
                        iconResId = R.drawable.lilith_sdk_profile_icon_bindings,
                        title = getString(R.string.lilith_sdk_account_profile_account_bind),
                        click = { AccountNavigator.showProfile(activity, "account_bindings") }
                    )
                )
            }

            if (settings.showLocalAccounts) {
                items.add(
                    GridCell(
                        iconResId = R.drawable.lilith_sdk_profile_icon_local_accounts,
                        title = getString(R.string.lilith_sdk_local_accounts),
                        click = { AccountNavigator.showProfile(activity, "local_accounts") }
                    )
                )
            }

            if (settings.showScanAuth) {
                items.add(
                    GridCell(
                        iconResId = R.drawable.lilith_sdk_profile_icon_scan_auth,
                        title = getString(R.string.liliht_park_sdk_scan),
                        click = {
                            activity?.also { ScanLoginManager.scanLogin(it) }
                        }
                    )
                )
            }

            if (settings.showDeviceManagement) {
                items.add(
                    GridCell(
                        iconResId = R.drawable.lilith_sdk_profile_icon_device_management,
                        title = getString(R.string.lilith_sdk_account_device_manager),
                        click = {
                            activity?.let { LLHDeviceManager.showDeviceManager(it) }
                        }
                    )
                )
            }

            if (settings.shouldShowAgreementPay) {
                items.add(
                    GridCell(
                        iconResId = R.drawable.lilith_sdk_profile_icon_payment_settings,
                        title = getString(R.string.lilith_sdk_agreement_pay),
                        click = { AccountNavigator.showProfile(activity, "agreement_pay") }
                    )
                )
            }

            if (settings.showPasswordManagement) {
                // The title switches between change and set depending on hasPass, and the click
                // passes the state's email along.
                items.add(
                    GridCell(
                        iconResId = R.drawable.lilith_sdk_profile_icon_set_password,
                        title = getString(if (hasPass) R.string.lilith_sdk_new_change_pass else R.string.lilith_sdk_new_set_pass),
                        click = { AccountNavigator.showSetPassword(activity, email, false, false) }
                    )
                )
            }

            if (settings.showDeleteAccount) {
                items.add(
                    GridCell(
                        iconResId = R.drawable.lilith_sdk_profile_icon_delete_account,
                        title = getString(R.string.lilith_sdk_abroad_cancel_account),
                        click = { AccountNavigator.showDeleteAccount(activity, "usercenter") }
                    )
                )
            }
        }

        gridAdapter.submitList(items)
    }

    private fun setTwoColumn(value: Boolean) {
        // Skips repeat values, so the many layout passes cause a rearrangement only when the mode
        // actually changes.
        if (isTwoColumn != value) {
            isTwoColumn = value
            updateLayout()
        }
    }

    /**
     * Switch layout between single-column (portrait) and two-column (landscape) mode.
     *
     * Single-column: all content in scrollView/singleColumnPanel, grid in gridParent
     * Two-column: user info + buttons in leftPanel, grid in rightPanel
     */
    private fun updateLayout() {
        // Returns without effect if the view or context is already gone, for example when a late
        // layout callback fires.
        val view = view ?: return
        val context = context ?: return
        val scrollView = view.findViewById<FrameLayout>(R.id.singleColumnPanel)
        val twoColumnLayout = view.findViewById<LinearLayout>(R.id.twoColumnPanel)
        val leftPanel = view.findViewById<FrameLayout>(R.id.leftPanel)
        val rightPanel = view.findViewById<FrameLayout>(R.id.rightPanel)
        val gridRecyclerView = view.findViewById<RecyclerView>(R.id.gridRecyclerView)
        val gridParent = view.findViewById<FrameLayout>(R.id.gridParent)
        val mainPanel = view.findViewById<LinearLayout>(R.id.panelContent)
        val versionTextView = view.findViewById<TextView>(R.id.versionTextView)

        if (isTwoColumn) {
            scrollView.visibility = View.GONE
            twoColumnLayout.visibility = View.VISIBLE
            // moveInto does nothing if the panel is already in the target, so calling this
            // repeatedly is harmless.
            moveInto(mainPanel, leftPanel)
            moveInto(gridRecyclerView, rightPanel)
            mainPanel.gravity = Gravity.START
            val lp = versionTextView.layoutParams as LinearLayout.LayoutParams
            // The version label gets a 20dp top margin in two-column mode, against 50dp in
            // single-column mode.
            lp.topMargin = ViewUtils.dp2px(context, 20f).toInt()
            versionTextView.layoutParams = lp
        } else {
            scrollView.visibility = View.VISIBLE
            twoColumnLayout.visibility = View.GONE
            moveInto(mainPanel, scrollView)
            moveInto(gridRecyclerView, gridParent)
            mainPanel.gravity = Gravity.CENTER_HORIZONTAL
            val lp = versionTextView.layoutParams as LinearLayout.LayoutParams
            lp.topMargin = ViewUtils.dp2px(context, 50f).toInt()
            versionTextView.layoutParams = lp
        }
    }

    private fun switchAccount() {
        val activity = activity ?: return
        val state = uiStateData ?: return

        // Guests must first confirm a warning dialog; cancelling ends the flow without switching.
        if (state.isGuest) {
            Alert.Builder(activity)
                .setMessage(R.string.lilith_sdk_new_bind_account_dialog_content_tourist_tips)
                .setConfirmButton { _, _ ->
                    doSwitchAccount()
                }
                .setCancelButton()
                .show()
            return
        }
        doSwitchAccount()
    }

    private fun doSwitchAccount() {
        // The same fixed option set is used whether the user arrived here directly or through the
        // guest confirmation.
        AccountNavigator.showSwitchAccount(
            activity,
            AccountNavigator.SwitchAccountOptions(
                false,
                true,
                true,
                true,
                false
            ))
    }

    /**
     * Converts epoch milliseconds through the shared formatter.
     */
    private fun dateFormat(timeMillis: Long): String {
        return (dateFormat.format(Date(timeMillis)))
    }
}

/** Detaches [view] from its current parent, if any, and adds it to [parent]. */
fun moveInto(view: View, parent: ViewGroup) {
    // Returns at once if the view is already in the target parent, so it is not removed and
    // appended again at the end. Otherwise it is detached from its old parent first, because
    // ViewGroup.addView throws for a view that still has a parent. The view is always appended
    // last in the new parent.
    val currentParent = view.parent
    if (currentParent === parent) return
    (currentParent as? ViewGroup)?.removeView(view)
    parent.addView(view)
}

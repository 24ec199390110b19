/*
 * Shows the current user's masked real name and ID number. Outside publication builds it also
 * shows a tappable prompt that opens UpdateIdentifyActivity. On view creation it requests identity
 * info for the last auto-login account, copies the masked values into the current user's userInfo
 * and asks ProfileViewModel to reload. The view model's userProfileFlow then fills the labels or
 * finishes the activity when not logged in. Responsive spacing and text sizes are applied once at
 * creation and again on each configuration change.
 */
package com.galnotra.sdk.account.ui.profile

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.ui.UpdateIdentifyActivity
import com.galnotra.sdk.base.account.AccountInfo
import com.galnotra.sdk.base.account.AccountInfoCallback
import com.galnotra.sdk.base.account.AccountInfoManager
import com.galnotra.sdk.base.account.AccountSearchType
import com.galnotra.sdk.base.autologin.AutoLoginUtil
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.ui.ResponsiveRefreshable
import com.galnotra.sdk.base.ui.ResponsiveResolver
import com.galnotra.sdk.base.ui.currentWindowConfiguration
import com.galnotra.sdk.base.ui.refreshMarginHorizontal
import com.galnotra.sdk.base.ui.refreshPaddingHorizontal
import com.galnotra.sdk.base.ui.refreshPaddingVertical
import com.galnotra.sdk.base.ui.refreshTextAppearanceSize
import com.galnotra.sdk.base.ui.refreshTextSize
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.util.LLog
import kotlinx.coroutines.launch

internal class UpdateIdentifyFragment :
    Fragment(R.layout.lilith_sdk_update_identify),
    ResponsiveRefreshable, AndroidExtensions by AndroidExtensionsImpl() {

    /**
     * Scoped to this fragment, so the flow and reload calls below share one view model instance.
     */
    private val viewModel: ProfileViewModel by viewModels()

    override fun onResponsiveConfigChanged(newConfig: Configuration) {
        // Config callbacks can arrive when no view exists, before creation or after destruction,
        // so they are ignored then.
        val root = view ?: return
        val resolver = ResponsiveResolver(root.context, newConfig)
        root.refreshProfileTitleBar(resolver)
        root.findViewById<LinearLayout>(R.id.panelContent).refreshPaddingHorizontal(
            startRes = R.dimen.lilith_sdk_profile_mobile_space_sm,
            endRes = R.dimen.lilith_sdk_profile_mobile_space_sm,
            resolver = resolver,
        )
        val card = root.findViewById<LinearLayout>(R.id.identifyCard)
        // Direct children that are ViewGroups get vertical and horizontal padding. Any other child
        // gets a horizontal margin instead.
        card.children.forEach { child ->
            if (child is ViewGroup) {
                child.refreshPaddingVertical(
                    R.dimen.lilith_sdk_profile_mobile_space_md,
                    resolver,
                )
                child.refreshPaddingHorizontal(
                    startRes = R.dimen.lilith_sdk_profile_mobile_space_md,
                    endRes = R.dimen.lilith_sdk_profile_mobile_space_md,
                    resolver = resolver,
                )
            } else {
                child.refreshMarginHorizontal(
                    R.dimen.lilith_sdk_profile_mobile_space_md,
                    resolver,
                )
            }
        }
        root.findViewById<TextView>(R.id.nameTitle).refreshTextSize(
            R.dimen.lilith_sdk_profile_mobile_font_size_md,
            resolver,
        )
        root.findViewById<TextView>(R.id.idTitle).refreshTextSize(
            R.dimen.lilith_sdk_profile_mobile_font_size_md,
            resolver,
        )
        root.findViewById<TextView>(R.id.nameLabel).refreshTextSize(
            R.dimen.lilith_sdk_profile_mobile_font_size_base,
            resolver,
        )
        root.findViewById<TextView>(R.id.idLabel).refreshTextSize(
            R.dimen.lilith_sdk_profile_mobile_font_size_base,
            resolver,
        )
        // Sized from the PROFILE_TEXT_SECONDARY text appearance rather than a fixed dimen like the
        // other labels.
        root.findViewById<TextView>(R.id.alertLabel).refreshTextAppearanceSize(PROFILE_TEXT_SECONDARY, resolver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.consumeSystemBarsAsPadding()
        view.centerContentOnWideScreen(view.findViewById<FrameLayout>(R.id.identifyContent))
        (view.findViewById<TextView?>(R.id.title) as TextView).text = "实名认证"

        //修改名称
        val str = "若实名姓名已在公安机关变更，可点此 更新姓名"
        // In this 22-character string the keyword starts at index 18, so the span below runs from
        // 18 to 22 and colors exactly the four keyword characters at the end.
        val keyWordIndex = str.indexOf("更新姓名")
        // Publication builds hide the prompt entirely and never attach the click handler.
        if (SDKConfig.isPublication()) {
            view.findViewById<TextView>(R.id.alertLabel).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.alertLabel).text =
                SpannableString(str).apply {
                    setSpan(
                        ForegroundColorSpan(resources.getColor(R.color.lilith_sdk_theme_color)),
                        keyWordIndex,
                        keyWordIndex + 4,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            // The whole label is clickable, not only the colored keyword.
            view.findViewById<TextView>(R.id.alertLabel).doOnClick {
                val intent = Intent(activity, UpdateIdentifyActivity::class.java).apply {
                    // Passes whatever text the ID label currently shows. Before the first Data
                    // state arrives, that is the layout's initial text.
                    putExtra("id_label", view.findViewById<TextView>(R.id.idLabel).text.toString())
                }
                // If the fragment is detached, activity is null and nothing is started.
                activity?.startActivity(intent)
            }
        }

        // Results arrive later through the callback, which ends in another viewModel.reload().
        getIdentityData()

        // Tied to the view lifecycle, so collection stops when the view is destroyed. It keeps
        // collecting while the fragment is stopped.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.userProfileFlow.collect {
                updateView(it)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // The block runs again each time the view lifecycle reaches RESUMED, such as when
            // returning from UpdateIdentifyActivity, so the labels show fresh data.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.reload()
            }
        }
        // Applies the responsive layout once at creation, using the window's current
        // configuration.
        onResponsiveConfigChanged(requireActivity().currentWindowConfiguration())
    }

    fun getIdentityData() {
        // With no last auto-login user, nothing is requested and the labels depend only on the
        // view model.
        val account = AutoLoginUtil.getLastAutoLoginUser() ?: return
        try {
            AccountInfoManager.getAccountInfo(account, AccountSearchType.IDENTITY, object : AccountInfoCallback {
                override fun onResult(success: Boolean, errCode: Int, accountInfo: AccountInfo?) {
                    // On failure nothing is written and no reload is triggered.
                    if (success) {
                        LLog.d("UpdateIdentifyFragment", "getAccountInfo success")
                        val user = UserManager.getInstance().getCurrentUser()
                        // Only non-null masked values overwrite the stored ones. If there is no
                        // current user, nothing is stored, but reload still runs.
                        accountInfo?.identity?.maskRealName?.let { name ->
                            user?.userInfo?.identifyName = name
                        }
                        accountInfo?.identity?.maskIdCard?.let { id ->
                            user?.userInfo?.identifyId = id
                        }
                        viewModel.reload()
                    }
                }

            })
        } catch (e: Exception) {
            // Catches exceptions thrown while getAccountInfo runs on the calling thread; the error
            // is only logged.
            LLog.e("UpdateIdentifyFragment", "getAccountInfo error", e)
        }
    }

    private fun updateView(state: UserProfileUiState) {
        // States other than NotLoggedIn and Data leave the labels unchanged.
        when (state) {
            // Without a logged-in user, the hosting activity is closed instead of showing empty
            // fields.
            UserProfileUiState.NotLoggedIn -> activity?.finish()
            is UserProfileUiState.Data -> {
                view?.findViewById<TextView?>(R.id.nameLabel)?.text = (state.identifyName)
                view?.findViewById<TextView?>(R.id.idLabel)?.text = (state.identifyId)
            }
            else -> Unit
        }
    }
}

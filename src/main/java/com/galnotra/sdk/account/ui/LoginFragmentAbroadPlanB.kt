/*
 * Builds a login screen that shows a menu with an email entry and one row per third-party login
 * type, and swaps between that menu and an email panel. onViewCreated binds the email entry and
 * registers a Back callback that starts disabled. showEmailPanel enables the callback so Back
 * calls showMenu, and showMenu disables it again. setupThirdPartyLogin inflates the rows into
 * loginEntries, and onResponsiveConfigChanged re-applies sizes, margins and backgrounds to the
 * email entry and to those rows. The switch-to-password button's bottom padding is set to zero on
 * creation and again on every responsive change.
 */
package com.galnotra.sdk.account.ui

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.galnotra.sdk.account.report.LoginUiFunnel
import com.galnotra.sdk.account.ui.login.Login
import com.galnotra.sdk.account.ui.login.ThirdPartyLoginEntries
import com.galnotra.sdk.account.ui.view.displayFullName
import com.galnotra.sdk.account.ui.view.displayIconRes
import com.galnotra.sdk.base.ui.ResponsiveResolver
import com.galnotra.sdk.base.ui.refreshBackground
import com.galnotra.sdk.base.ui.refreshMarginBottom
import com.galnotra.sdk.base.ui.refreshMarginEnd
import com.galnotra.sdk.base.ui.refreshMarginTop
import com.galnotra.sdk.base.ui.refreshPaddingVertical
import com.galnotra.sdk.base.ui.refreshSize
import com.galnotra.sdk.base.ui.refreshTextSize
import com.galnotra.sdk.base.ui.view.EmailPopupTextView
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.LoginType

/**
 * [LoginActivity] 外观
 */
internal class LoginFragmentAbroadPlanB :
    LoginFragmentAbroad(R.layout.lilith_sdk_login_abroad_plan_b) {

    /**
     * Null until onViewCreated runs. While it is enabled, Back returns to the menu instead of
     * reaching the next handler.
     */
    private var backToMenu: OnBackPressedCallback? = null

    private val thirdPartyEntries: List<View>
        get() {
            val entries = requireView().findViewById<LinearLayout>(R.id.loginEntries)
            // Child 0 of loginEntries is left out. With 4 children this returns the children at
            // indices 1, 2 and 3. The list is rebuilt on every read, so it includes rows that
            // setupThirdPartyLogin adds later.
            return (1 until entries.childCount).map { entries.getChildAt(it) }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This is repeated in onResponsiveConfigChanged, so the padding is zero again after each
        // responsive refresh.
        clearSwitchToPasswordBottomPadding()

        requireView()
            .findViewById<View>(R.id.emailEntry)
            .bindEntry(
                icon = R.drawable.lilith_sdk_profile_ic_email,
                text = getString(R.string.lilith_sdk_login_plan_b_email),
            )

        // 点击邮箱进入邮箱登录框
        requireView().findViewById<View>(R.id.emailEntry).doOnClick {
            showEmailPanel()
        }

        // The callback is added disabled (false), so Back keeps its normal behaviour until the
        // email panel is shown. Binding it to viewLifecycleOwner removes it when the view is
        // destroyed.
        backToMenu =
            requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, false) {
                // 切换回主菜单
                showMenu()
            }
    }

    override fun onResponsiveConfigChanged(newConfig: Configuration) {
        super.onResponsiveConfigChanged(newConfig)

        // Stops here when the fragment has no view, because the requireView calls below would
        // throw.
        val rootView = view ?: return
        val resolver = ResponsiveResolver(rootView.context, newConfig)

        clearSwitchToPasswordBottomPadding()

        // The email entry and every third-party row get the same styling through refreshEntry.
        buildList {
            add(requireView().findViewById(R.id.emailEntry))
            addAll(thirdPartyEntries)
        }.forEach {
            it.refreshEntry(resolver)
        }

        // 菜单提示
        requireView().findViewById<TextView>(R.id.menuTipsText).apply {
            refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_lg, resolver)
            refreshMarginBottom(R.dimen.lilith_sdk_profile_mobile_space_xs, resolver)
            refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_base, resolver)
        }
    }

    /**
     * After switching account the screen returns to the menu, whichever panel was showing.
     */
    override fun onSwitchAccount() {
        super.onSwitchAccount()

        // 回到主菜单
        showMenu()
    }

    override fun setupThirdPartyLogin(login: Login) {
        val thirdPartyLoginEntries = ThirdPartyLoginEntries(login)
        // Adds one row per login type, in the order of loginTypes. Each row is inflated without
        // attaching it (false), then added explicitly, so it goes after the existing children. A
        // click passes that row's type to select.
        thirdPartyLoginEntries.loginTypes.forEach { loginType ->
            layoutInflater.inflate(
                R.layout.lilith_sdk_login_plan_b_item,
                requireView().findViewById<LinearLayout>(R.id.loginEntries),
                false
            ).apply {
                bindEntry(
                    icon = loginType.displayIconRes,
                    text = loginType.displayFullName,
                )
            }.also { entry ->
                entry.doOnClick {
                    thirdPartyLoginEntries.select(loginType)
                }
            }.also { entry ->
                requireView().findViewById<LinearLayout>(R.id.loginEntries).addView(entry)
            }
        }
    }

    /**
     * Keeps the start, top and end padding and sets only the bottom padding to 0.
     */
    private fun clearSwitchToPasswordBottomPadding() {
        val button = requireView().findViewById<Button>(R.id.switchToPasswordButton)
        button.setPaddingRelative(
            button.paddingStart,
            button.paddingTop,
            button.paddingEnd,
            0,
        )
    }

    /**
     * The view must contain loginEntryIcon and loginEntryText. This is used both for the email
     * entry and for the inflated rows.
     */
    private fun View.bindEntry(@DrawableRes icon: Int, text: CharSequence) {
        findViewById<ImageView>(R.id.loginEntryIcon).setImageResource(icon)
        findViewById<TextView>(R.id.loginEntryText).text = text
    }

    /**
     * Each dimension and drawable is looked up through the resolver, so the values match the new
     * configuration.
     */
    private fun View.refreshEntry(resolver: ResponsiveResolver) {
        refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_xs, resolver)
        refreshPaddingVertical(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        refreshBackground(R.drawable.lilith_sdk_login_plan_b_item_bg, resolver)

        // 第三方登录图标、文字
        findViewById<ImageView>(R.id.loginEntryIcon).apply {
            refreshSize(R.dimen.lilith_sdk_profile_mobile_icon_size_lg, resolver)
            refreshMarginEnd(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        }
        findViewById<TextView>(R.id.loginEntryText).apply {
            refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md, resolver)
        }
    }

    /**
     * 显示邮箱登录框
     */
    private fun showEmailPanel() {
        // Records the email choice in the funnel before the panels switch.
        LoginUiFunnel.loginTypeSelect(LoginType.TYPE_EMAIL_LOGIN)
        requireView().findViewById<ConstraintLayout>(R.id.menuPanel).visibility = View.GONE
        requireView().findViewById<View>(R.id.emailPanel).visibility = View.VISIBLE
        // Makes Back call showMenu while the email panel is visible.
        backToMenu?.isEnabled = true

        (activity as? LoginActivity)?.setTitleStartIconVisible(false)

        // 输入邮箱时隐藏 tips
        requireView().findViewById<TextView>(R.id.tipsText).visibility = View.GONE
        // 滚动到顶部并让邮箱输入框获取焦点
        requireView().findViewById<ScrollView>(R.id.loginFormScroll).scrollTo(0, 0)
        requireView().findViewById<EmailPopupTextView>(R.id.emailEditText).requestFocus()
    }

    /**
     * 显示登录主菜单
     */
    private fun showMenu() {
        requireView().findViewById<View>(R.id.emailPanel).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.menuPanel).visibility = View.VISIBLE
        // With the callback disabled, Back goes back to the next handler.
        backToMenu?.isEnabled = false

        (activity as? LoginActivity)?.setTitleStartIconVisible(true)

        // 回到主菜单时恢复 tips
        requireView().findViewById<TextView>(R.id.tipsText).visibility = View.VISIBLE
    }
}

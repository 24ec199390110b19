/*
 * Shared sizing helpers for the profile screen. Each function reads dimension or text-appearance
 * resources through a ResponsiveResolver and applies them to views found by id or by child
 * position, so the fragment and every settings row are resized the same way whenever the window
 * configuration changes.
 */
package com.galnotra.sdk.account.ui.profile

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.galnotra.sdk.account.ui.view.StatusChevronView
import com.galnotra.sdk.base.ui.ResponsiveResolver
import com.galnotra.sdk.base.ui.refreshMarginEnd
import com.galnotra.sdk.base.ui.refreshPaddingHorizontal
import com.galnotra.sdk.base.ui.refreshPaddingVertical
import com.galnotra.sdk.base.ui.refreshSize
import com.galnotra.sdk.base.ui.refreshTextAppearanceSize
import com.galnotra.sdk.base.ui.refreshTextSize
import com.galnotra.sdk.biz.account_ui.R

/** Profile 文案使用的 TextAppearance 样式。 */
val PROFILE_TEXT_PRIMARY = R.style.TextAppearance_LilithSDK_ProfileTextPrimary
val PROFILE_TEXT_SECONDARY = R.style.TextAppearance_LilithSDK_ProfileTextSecondary
val PROFILE_PRIVACY_INFO = R.style.TextAppearance_LilithSDK_ProfilePrivacyInfo
val PROFILE_LIST_ITEM_DESC = R.style.TextAppearance_LilithSDK_ProfileListItemDesc

/** 个人中心标题栏：垂直内边距、返回/关闭图标尺寸与标题字号。 */
fun View.refreshProfileTitleBar(resolver: ResponsiveResolver) {
    // findViewById returns null for an id not in this hierarchy, and the safe call then skips that
    // view.
    findViewById<View>(R.id.titleBar)?.refreshPaddingVertical(
        R.dimen.lilith_sdk_profile_mobile_space_2xs,
        resolver,
    )
    findViewById<View>(R.id.back)?.refreshSize(
        R.dimen.lilith_sdk_profile_mobile_icon_size_sm,
        resolver,
    )
    findViewById<View>(R.id.close)?.refreshSize(
        R.dimen.lilith_sdk_profile_mobile_icon_size_sm,
        resolver,
    )
    findViewById<TextView>(R.id.title)?.refreshTextSize(
        R.dimen.lilith_sdk_profile_mobile_font_size_md,
        resolver,
    )
}

/**
 * 通用「设置行」（左图标 / 文案 / 末尾状态或箭头）的响应式尺寸。
 *
 * 图标 = child[0]；文案 = child[1]；末尾 = 最后一个 child（[StatusChevronView] 自行刷新，
 * 箭头图标按 `..._icon_size_2xs`）。
 */
fun ViewGroup.refreshProfileSettingsRow(resolver: ResponsiveResolver) {
    refreshPaddingHorizontal(
        R.dimen.lilith_sdk_profile_mobile_space_md,
        R.dimen.lilith_sdk_profile_mobile_space_md,
        resolver,
    )
    refreshPaddingVertical(
        R.dimen.lilith_sdk_profile_mobile_space_sm,
        resolver,
    )

    // With no children only the padding changes; every check below reads children by position.
    if (childCount == 0) return
    getChildAt(0)?.takeIf { it is ImageView }?.let {
        (it as ImageView).refreshProfileRowLeadingIcon(resolver)
    }
    (getChildAt(1) as? TextView)?.refreshTextAppearanceSize(
        PROFILE_TEXT_PRIMARY,
        resolver,
    )
    val trailing = getChildAt(childCount - 1)
    // The trailing view is always the last child: a status tag sizes itself, while a plain image
    // gets the 2xs chevron size.
    when {
        trailing is StatusChevronView -> trailing.refreshResponsive(resolver)
        // The childCount > 1 check stops a single-child row from resizing its only child, which is
        // also its leading icon, to the chevron size.
        trailing is ImageView && childCount > 1 -> trailing.refreshSize(
            R.dimen.lilith_sdk_profile_mobile_icon_size_2xs,
            resolver,
        )
    }
}

/** 设置行左侧图标：统一尺寸与右外边距。 */
fun View.refreshProfileRowLeadingIcon(resolver: ResponsiveResolver) {
    refreshSize(
        R.dimen.lilith_sdk_profile_mobile_icon_size_sm,
        resolver,
    )
    refreshMarginEnd(
        R.dimen.lilith_sdk_profile_account_icon_margin_end,
        resolver,
    )
}

/*
 * Maps a nullable LoginType to the icon, short name and longer name used in the login UI, and
 * bindView applies the icon and short name to a pair of views. A null receiver or an unlisted type
 * falls through to the unknown icon or an empty name.
 */
package com.galnotra.sdk.account.ui.view

import android.widget.ImageView
import android.widget.TextView
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.LoginType

/**
 * TYPE_LILITH_LOGIN and TYPE_EMAIL_LOGIN share the email icon. TYPE_VIVO_LOGIN has no branch here
 * and so gets the unknown icon, although both name mappings below cover it.
 */
val LoginType?.displayIconRes
    get() = when (this) {
        LoginType.TYPE_MOBILE_LOGIN -> R.drawable.lilith_sdk_login_icon_phone
        LoginType.TYPE_LILITH_LOGIN -> R.drawable.lilith_sdk_login_icon_email
        LoginType.TYPE_EMAIL_LOGIN -> R.drawable.lilith_sdk_login_icon_email
        LoginType.TYPE_QUICK_LOGIN -> R.drawable.lilith_sdk_login_icon_visitor
        LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN -> R.drawable.lilith_sdk_login_icon_pgs
        LoginType.TYPE_QQ_LOGIN -> R.drawable.lilith_sdk_login_icon_qq
        LoginType.TYPE_WECHAT_LOGIN -> R.drawable.lilith_sdk_login_icon_wechat
        LoginType.TYPE_WEIBO_LOGIN -> R.drawable.lilith_sdk_login_icon_weibo

        LoginType.TYPE_GOOGLE_LOGIN -> R.drawable.lilith_sdk_login_icon_google
        LoginType.TYPE_FACEBOOK_LOGIN -> R.drawable.lilith_sdk_login_icon_facebook
        LoginType.TYPE_TWITTER_LOGIN -> R.drawable.lilith_sdk_login_icon_twitter
        LoginType.TYPE_LINE_LOGIN -> R.drawable.lilith_sdk_login_icon_line
        LoginType.TYPE_TIKTOK_LOGIN -> R.drawable.lilith_sdk_login_icon_tiktok
        LoginType.TYPE_DOUYIN_LOGIN -> R.drawable.lilith_sdk_login_icon_douyin

        LoginType.TYPE_STEAM_LOGIN -> R.drawable.lilith_sdk_login_icon_steam
        LoginType.TYPE_OPPO_LOGIN -> R.drawable.lilith_sdk_login_icon_oppo
        LoginType.TYPE_HONOR_LOGIN -> R.drawable.lilith_sdk_login_icon_honor
        LoginType.TYPE_XIAOMI_LOGIN -> R.drawable.lilith_sdk_login_icon_xiaomi

        else -> R.drawable.lilith_sdk_login_icon_unknown
    }

/**
 * Every branch returns a fixed string rather than a resource. TYPE_QUICK_LOGIN has an icon above
 * but no branch here, so its name is empty.
 */
val LoginType?.displayName: CharSequence
    get() = when (this) {
        LoginType.TYPE_MOBILE_LOGIN -> "手机"
        LoginType.TYPE_LILITH_LOGIN -> "Email"
        LoginType.TYPE_EMAIL_LOGIN -> "Email"
        LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN -> "Google Play Games"
        LoginType.TYPE_QQ_LOGIN -> "QQ"
        LoginType.TYPE_WECHAT_LOGIN -> "微信"
        LoginType.TYPE_WEIBO_LOGIN -> "微博"
        LoginType.TYPE_GOOGLE_LOGIN -> "Google"
        LoginType.TYPE_FACEBOOK_LOGIN -> "Facebook"
        LoginType.TYPE_TWITTER_LOGIN -> "Twitter"
        LoginType.TYPE_LINE_LOGIN -> "LINE"
        LoginType.TYPE_TIKTOK_LOGIN -> "TikTok"
        LoginType.TYPE_DOUYIN_LOGIN -> "抖音"

        LoginType.TYPE_STEAM_LOGIN -> "Steam"
        LoginType.TYPE_OPPO_LOGIN -> "HeyTap"
        LoginType.TYPE_HONOR_LOGIN -> "荣耀"
        LoginType.TYPE_XIAOMI_LOGIN -> "小米账号"
        LoginType.TYPE_VIVO_LOGIN -> "vivo"

        else -> ""
    }
/**
 * Differs from displayName only where it reads a string resource through SDKConfig.context. If
 * that context is null, those types yield an empty string, as do null and unlisted types.
 */
val LoginType?.displayFullName: CharSequence
    get() = when (this) {
        LoginType.TYPE_MOBILE_LOGIN -> "手机"
        LoginType.TYPE_LILITH_LOGIN -> SDKConfig.context?.getString(R.string.lilith_sdk_login_plan_b_email) ?: ""
        LoginType.TYPE_EMAIL_LOGIN -> SDKConfig.context?.getString(R.string.lilith_sdk_login_plan_b_email) ?: ""
        LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN -> "Google Play Games"
        LoginType.TYPE_QQ_LOGIN -> "QQ"
        LoginType.TYPE_WECHAT_LOGIN -> "微信"
        LoginType.TYPE_WEIBO_LOGIN -> "微博"
        LoginType.TYPE_GOOGLE_LOGIN -> SDKConfig.context?.getString(R.string.lilith_sdk_login_plan_b_google) ?: ""
        LoginType.TYPE_FACEBOOK_LOGIN -> SDKConfig.context?.getString(R.string.lilith_sdk_login_plan_b_fb) ?: ""
        LoginType.TYPE_TWITTER_LOGIN -> SDKConfig.context?.getString(R.string.lilith_sdk_login_plan_b_twitter) ?: ""
        LoginType.TYPE_LINE_LOGIN -> SDKConfig.context?.getString(R.string.lilith_sdk_login_plan_b_line) ?: ""
        LoginType.TYPE_TIKTOK_LOGIN -> SDKConfig.context?.getString(R.string.lilith_sdk_login_plan_b_tiktok) ?: ""
        LoginType.TYPE_DOUYIN_LOGIN -> "抖音"

        LoginType.TYPE_STEAM_LOGIN -> SDKConfig.context?.getString(R.string.lilith_sdk_login_plan_b_steam) ?: ""
        LoginType.TYPE_OPPO_LOGIN -> "HeyTap"
        LoginType.TYPE_HONOR_LOGIN -> "荣耀"
        LoginType.TYPE_XIAOMI_LOGIN -> "小米账号"
        LoginType.TYPE_VIVO_LOGIN -> "vivo"

        else -> ""
    }

/**
 * Only the short displayName is used here. For a null receiver the icon view gets the unknown icon
 * and the name view gets empty text.
 */
fun LoginType?.bindView(iconView: ImageView, nameView: TextView) {
    iconView.setImageResource(displayIconRes)
    nameView.text = displayName
}

/*
 * Chooses an icon and a display name for a possibly null AutoLoginUser and binds them to views. An
 * auto-login user flagged isQrCodeLogin gets the QR code icon; any other user gets the icon of its
 * login type. The name falls back from the user's name to the login type's display name, then to a
 * fixed player label chosen by SDKConfig.isForeign.
 */
@file:JvmName("AutoLoginUserDisplay")

package com.galnotra.sdk.account.ui.view

import android.widget.ImageView
import android.widget.TextView
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.LoginType

val AutoLoginUser?.userDisplayIconRes: Int
    get() = if (this?.loginType == LoginType.TYPE_AUTO_LOGIN && isQrCodeLogin) {
        R.drawable.lilith_sdk_login_icon_qrcode
    } else {
        this?.loginType.displayIconRes
    }

val AutoLoginUser?.userDisplayName: CharSequence
    get() = this?.name.takeUnless { it.isNullOrEmpty() }
        ?: this?.loginType.displayName.takeIf { it.isNotEmpty() }
        ?: if (SDKConfig.isForeign) "Player" else "玩家"

@JvmOverloads
fun AutoLoginUser?.bindView(
    iconView: ImageView,
    nameView: TextView,
    idView: TextView? = null,
) {
    // A null user leaves every view unchanged.
    this?.let {
        val appUid = it.appUid

        iconView.setImageResource(it.userDisplayIconRes)
        nameView.text = it.userDisplayName
        // The id text is the localized account-id label, a space, then appUid; without a context
        // it is just a space and the id.
        idView?.text = buildString {
            append(SDKConfig.context?.getString(R.string.lilith_sdk_account_profile_account_id).orEmpty())
            append(' ')
            append(appUid)
        }
    }
}

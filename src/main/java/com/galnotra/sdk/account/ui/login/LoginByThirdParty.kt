/*
 * Shows third-party login icons in the given container and passes each tapped login type to the
 * entries' select method.
 */
package com.galnotra.sdk.account.ui.login

import android.view.ViewGroup
import com.galnotra.sdk.account.ui.view.LoginIcons

fun loginByThirdParty(login: Login, containerView: ViewGroup) {
    val loginIdpEntries = ThirdPartyLoginEntries(login)

    LoginIcons(containerView) {
        loginIdpEntries.select(it)
    }.loginTypes = loginIdpEntries.loginTypes
}

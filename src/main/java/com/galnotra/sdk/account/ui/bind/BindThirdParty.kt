package com.galnotra.sdk.account.ui.bind

import android.view.ViewGroup
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.ui.view.LoginIcons
import com.galnotra.sdk.base.strategy.login.LoginOrderManager

/** Shows an icon for each third-party login type the user has not bound yet; a tap binds it. */
internal class BindThirdParty(bind: Bind, container: ViewGroup) {
    init {
        val bound = UserManager.getInstance().currentUser?.userInfo?.boundLoginTypes.orEmpty()
        LoginIcons(container) { bind.bindThirdParty(it) }.loginTypes =
            LoginOrderManager.getOrderedThirdPartyLoginTypes().filter { it !in bound }
    }
}

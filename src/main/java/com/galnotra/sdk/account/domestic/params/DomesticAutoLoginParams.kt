package com.galnotra.sdk.account.domestic.params

import com.galnotra.sdk.account.interfaces.bean.AutoLoginParams
import com.galnotra.sdk.common.constant.LoginType

/**
 * Auto-login with the saved token of a user, in domestic builds.
 */
class DomesticAutoLoginParams : AutoLoginParams() {
    override val type: LoginType
        get() = LoginType.TYPE_AUTO_LOGIN
}

package com.galnotra.sdk.account.abroad.bean

import com.galnotra.sdk.account.interfaces.bean.AutoLoginParams
import com.galnotra.sdk.common.constant.LoginType

/**
 * Auto-login with the saved token of a user, in foreign builds.
 */
class AbroadAutoLoginParams : AutoLoginParams() {
    override val type: LoginType
        get() = LoginType.TYPE_AUTO_LOGIN
}

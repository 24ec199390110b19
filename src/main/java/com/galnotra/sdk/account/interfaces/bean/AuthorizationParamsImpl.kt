/*
 * Wraps a string map and a login strategy as AuthorizationParams: uid reads the player_id entry,
 * token reads the pass entry, getExtra reads any key, and loginType casts the strategy's type to
 * LoginType.
 */
package com.galnotra.sdk.account.interfaces.bean

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy
import com.galnotra.sdk.common.constant.LoginType

data class AuthorizationParamsImpl(
    val info: Map<String, String>,
    val strategy: BaseLoginStrategy
) : AuthorizationParams {
    override val loginType: LoginType
        get() = strategy.type as LoginType

    override val uid: String?
        get() = info["player_id"]

    override val token: String?
        get() = info["pass"]

    override fun getExtra(key: String): String? {
        return info[key]
    }
}

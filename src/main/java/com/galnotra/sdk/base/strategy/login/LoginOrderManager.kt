package com.galnotra.sdk.base.strategy.login

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.constant.LoginType

/**
 * The order of the third-party login types on the login and bind panels. The server config may
 * give one list of login type ids per language ("login_order_list", {"language":[14,6]}); such a
 * list also decides which types are enabled (LoginPluginManager.isLoginEnabled). Without a list
 * the types keep the order of LoginType.
 */
object LoginOrderManager {

    /**
     * The list for the SDK's language: looked up as "zh_CN", then "zh-CN", then "zh". Null when the
     * config has none.
     */
    fun getLoginOrderListOrNull(): List<Int>? {
        val byLang = SDKConfig.getConfigParams().loginOrderByLang ?: return null
        val locale = SDKConfig.getLocale()
        val tag = locale.toLanguageTag()
        return byLang[tag.replace('-', '_')] ?: byLang[tag] ?: byLang[locale.language]
    }

    /**
     * The third-party login types that can be used in this build (LoginPluginManager.isLoginValid),
     * in the configured order.
     */
    fun getOrderedThirdPartyLoginTypes(): List<LoginType> {
        val order = getLoginOrderListOrNull()
        val candidates = if (order != null) {
            order.mapNotNull { id -> LoginType.values().firstOrNull { it.loginType == id && it.isThirdParty } }
        } else {
            LoginType.values().filter { it.isThirdParty }
        }
        val plugins = LoginPluginManager.getInstance()
        return candidates.distinct().filter { plugins.isLoginValid(it) }
    }

    /**
     * The types a user picks by hand on the login panel: the ordered types less Play Games, which
     * signs in silently (PgsOrQuickLogin).
     */
    fun getOrderedManualThirdPartyLoginTypes(): List<LoginType> =
        getOrderedThirdPartyLoginTypes().filter { it != LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN }
}

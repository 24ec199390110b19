/*
 * Lists account search categories, each paired with the lowercase type string it stands for.
 */
package com.galnotra.sdk.base.account

enum class AccountSearchType(val type: String) {
    SEARCH_ALL("all"),
    SEARCH_THIRD_PARTY_INFO("third_party_info"),
    SEARCH_LILITH_ACCOUNT_INFO("lilith_account_info"),
    SEARCH_BINDING_INFO("binding_types"),
    IDENTITY("identity")
}

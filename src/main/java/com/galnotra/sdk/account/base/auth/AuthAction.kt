package com.galnotra.sdk.account.base.auth

/**
 * What an authorization request is for.
 */
enum class AuthAction {
    LOGIN,
    BIND,
    LOGIN_BIND
}

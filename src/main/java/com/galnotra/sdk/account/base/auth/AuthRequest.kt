package com.galnotra.sdk.account.base.auth

/**
 * A login, bind or login-bind request as it passes the auth interceptors; interceptors add or
 * remove params (captcha result, phone verification code) before it is sent again.
 */
class AuthRequest(
    val action: AuthAction,
    val params: MutableMap<String, String>
)

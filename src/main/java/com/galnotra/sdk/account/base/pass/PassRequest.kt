package com.galnotra.sdk.account.base.pass

/**
 * A password request (set, change, reset) as it passes the interceptors; the captcha result is
 * added to its params.
 */
class PassRequest(
    val params: MutableMap<String, String>
)

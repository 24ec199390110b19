package com.galnotra.sdk.account.base.auth

/**
 * The server's answer to an AuthRequest, handed back through the interceptors.
 */
class AuthResponse

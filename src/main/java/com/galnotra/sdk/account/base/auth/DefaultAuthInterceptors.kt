/*
 * Defines the default ordered auth interceptor list and a helper that splices in an extra
 * interceptor.
 */
package com.galnotra.sdk.account.base.auth

import com.galnotra.sdk.account.base.Interceptor

fun <T, S : T> List<T>.insertBeforeType(type: Class<S>, newItem: T): List<T> {
    // Inserts before the first instance of type. If none matches, the list comes back unchanged
    // and newItem is not added.
    val index = indexOfFirst { type.isInstance(it) }
    return if (index != -1) {
        toMutableList().apply {
            add(index, newItem)
        }
    } else {
        this
    }
}

/**
 * Order is outermost first. Chain.proceed walks the list by index, so retry wrappers only see
 * errors thrown by the entries after them.
 */
val DefaultAuthInterceptors: List<Interceptor<AuthRequest, AuthResponse, AuthContext>> = listOf(
    LoggingAuthInterceptor(),
    CheckLoginTypeAuthInterceptor(),
    BindPreAuthInterceptor(),
    CommonParamsAuthInterceptor(),
    UserForbiddenInterceptor(),
    UserCancellingAuthInterceptor(),
    UserNeedBindPhoneAuthInterceptor(),
    ForceVerifyPhoneInterceptor(),
    CaptchaAuthInterceptor(),
    GetThirdPartyNickNameInterceptor(),
    callServerAuthInterceptor,
)

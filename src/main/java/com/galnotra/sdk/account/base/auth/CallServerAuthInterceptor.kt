/*
 * Sends an auth request to the server through the login or bind handler and suspends until that
 * handler's observer reports back. The observer is registered before the send and is removed when
 * the result arrives or the coroutine is cancelled. A failure resumes the caller with a
 * GeneralException whose extra is the server's response, which the earlier interceptors read.
 */
package com.galnotra.sdk.account.base.auth

import android.os.Bundle
import com.galnotra.sdk.account.base.Chain
import com.galnotra.sdk.account.base.Interceptor
import com.galnotra.sdk.account.base.handler.BindHandler
import com.galnotra.sdk.account.base.handler.LoginHandler
import com.galnotra.sdk.account.base.observer.BindObserver
import com.galnotra.sdk.account.base.observer.LoginObserver
import com.galnotra.sdk.base.handler.HandlerFactory
import com.galnotra.sdk.base.observer.BaseObserver
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.core.async.GeneralException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

/**
 * The last interceptor of the auth chain: sends the request to the SDK server (login, login-bind
 * or bind) and waits for the handler's result. A failure is thrown as a GeneralException carrying
 * the server's error code and, as extra, its response, which the interceptors before it read.
 */
val callServerAuthInterceptor: Interceptor<AuthRequest, AuthResponse, AuthContext> =
    object : Interceptor<AuthRequest, AuthResponse, AuthContext> {
        // It never calls chain.proceed, so it has to be the last interceptor in the chain.
        override suspend fun intercept(
            request: AuthRequest,
            chain: Chain<AuthRequest, AuthResponse, AuthContext>
        ): AuthResponse = suspendCancellableCoroutine { continuation ->
            val observer = resultObserver(request.action, continuation)
            val observable = Observables.getInternal()
            // The observer is registered before the request is sent, so a result reported during
            // the send is still caught.
            observable.addObserver(observer)
            // If the caller cancels, the observer is dropped, so a later result finds no listener
            // for this request.
            continuation.invokeOnCancellation { observable.deleteObserver(observer) }

            val strategy = chain.context.loginStrategy
            // Without a strategy, the handler gets an empty Bundle and a null sdkContext.
            val extra = strategy?.extraInfo ?: Bundle()
            // The handler gets a copy, so any change it makes to its params does not reach
            // request.params.
            val params = HashMap(request.params)
            when (request.action) {
                AuthAction.LOGIN -> HandlerFactory.get(LoginHandler::class.java).login(strategy?.sdkContext, params, extra)
                AuthAction.LOGIN_BIND -> HandlerFactory.get(LoginHandler::class.java).loginBind(strategy?.sdkContext, params, extra)
                AuthAction.BIND -> HandlerFactory.get(BindHandler::class.java).accountBind(params, extra)
            }
        }
    }

/**
 * BIND listens on a BindObserver, and both LOGIN and LOGIN_BIND listen on a LoginObserver.
 */
private fun resultObserver(action: AuthAction, continuation: CancellableContinuation<AuthResponse>): BaseObserver {
    fun finish(observer: BaseObserver, success: Boolean, errCode: Int, response: JSONObject?) {
        // The observer removes itself before anything else, so it reports at most one result.
        Observables.getInternal().deleteObserver(observer)
        // After a cancellation or an earlier finish, the continuation is no longer active, and the
        // result is dropped.
        if (!continuation.isActive) return
        if (success) {
            continuation.resume(AuthResponse())
        } else {
            // The server response rides along as the exception's extra, which proceedMapping and
            // BindImpl read as a JSONObject.
            continuation.resumeWithException(GeneralException(errCode, "$action failed: $errCode", response))
        }
    }
    return if (action == AuthAction.BIND) {
        object : BindObserver() {
            override fun onSuccess(errCode: Int, request: Map<String, String>?, response: JSONObject?) =
                finish(this, true, errCode, response)

            override fun onFail(errCode: Int, request: Map<String, String>?, response: JSONObject?) =
                finish(this, false, errCode, response)
        }
    } else {
        object : LoginObserver() {
            override fun onSuccess(errCode: Int, request: Map<String, String>?, response: JSONObject?) =
                finish(this, true, errCode, response)

            override fun onFail(errCode: Int, request: Map<String, String>?, response: JSONObject?) =
                finish(this, false, errCode, response)
        }
    }
}

/*
 * Turns account params into an AuthRequest and runs it through the auth interceptor chain. The
 * chain's context holds the activity and a login strategy. strategyOf picks the strategy, and
 * requestParams builds the server fields for each kind of params. For a login-bind, the login half
 * shapes the request and picks the strategy, and the bind half only adds prefixed fields.
 */
package com.galnotra.sdk.account.base.auth

import android.app.Activity
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams
import com.galnotra.sdk.account.base.Chain
import com.galnotra.sdk.account.domestic.params.LoginBindAuthParams
import com.galnotra.sdk.account.domestic.params.PhoneParams
import com.galnotra.sdk.account.domestic.params.PhoneTokenParams
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParamsImpl
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParamsProvider
import com.galnotra.sdk.account.interfaces.bean.AutoLoginParams
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.account.interfaces.bean.ThirdPartyAccountParams
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy
import com.galnotra.sdk.base.strategy.login.DummyLoginStrategy

/**
 * Runs a login, login-bind or bind of [params] through the auth interceptors to the server.
 */
suspend fun runAuth(activity: Activity?, action: AuthAction, params: IAccountParams): AuthResponse {
    // For a login-bind only the login half is used here; any other params serve as their own login
    // params.
    val loginParams = (params as? LoginBindAuthParams)?.loginAuthParams ?: params
    val strategy = strategyOf(loginParams)
    val request = AuthRequest(action, requestParams(loginParams))
    if (params is LoginBindAuthParams) {
        // Bind fields are copied with a "bind_" prefix, so they cannot overwrite the login's own
        // keys: an email bind's player_id becomes bind_player_id next to the login's player_id.
        requestParams(params.bindAuthParams).forEach { (k, v) -> request.params["bind_$k"] = v }
    }
    return Chain(AuthContext(activity, strategy), DefaultAuthInterceptors).proceed(request)
}

/** The third party's own strategy, else one that only carries the request's extra info. */
private fun strategyOf(params: IAccountParams): BaseLoginStrategy {
    val auth = (params as? AuthorizationParamsProvider)?.authorizationParams
    // The fallback strategy carries only the type, so the request's extra info has a place to
    // live.
    val strategy = (auth as? AuthorizationParamsImpl)?.strategy ?: DummyLoginStrategy(params.type)
    if (params is AutoLoginParams) {
        // These flags go into the strategy's own extraInfo, so a third party's strategy is changed
        // in place.
        strategy.extraInfo.putBoolean("remember_account", params.rememberAccount)
        strategy.extraInfo.putBoolean("qrcode_login", params.qrCodeLogin)
    }
    return strategy
}

/** The server's fields for the account of [params]: type, auth_type, player_id and its proof. */
internal fun requestParams(params: IAccountParams): MutableMap<String, String> {
    val map = HashMap<String, String>()
    val auth = (params as? AuthorizationParamsProvider)?.authorizationParams
    // The authorization info goes in first, so any key set below (type, auth_type, player_id,
    // pass, session_id) overrides a key of the same name from it.
    if (auth is AuthorizationParamsImpl) map.putAll(auth.info)
    // A login type of -1 leaves "type" out, and the server sees only auth_type.
    if (params.type.loginType != -1) map["type"] = params.type.loginType.toString()
    map["auth_type"] = params.type.authType.toString()
    when (params) {
        is EmailLoginParams -> {
            map["player_id"] = params.account.orEmpty()
            // An empty code or password is left out, not sent as an empty field.
            params.code?.takeIf { it.isNotEmpty() }?.let { map["code"] = it }
            params.password?.takeIf { it.isNotEmpty() }?.let { map["pass"] = it }
            map["session_id"] = params.sessionId.toString()
            map["is_subscribe"] = if (params.isSubscribe) "1" else "0"
        }
        is PhoneParams -> {
            map["player_id"] = params.phoneNum
            map["code"] = params.verificationCode
            map["session_id"] = params.sessionId.toString()
        }
        is PhoneTokenParams -> {
            map["player_id"] = params.phone
            map["phone_token"] = params.phoneToken
            map["session_id"] = params.sessionId.toString()
        }
        is AutoLoginParams -> {
            // With no saved user, player_id and pass are sent as empty strings.
            map["player_id"] = params.user?.appUid?.toString().orEmpty()
            map["pass"] = params.user?.appToken.orEmpty()
            map["session_id"] = params.sessionId.toString()
        }
        else -> {
            // Other params carry their account only through the authorization's uid and token, and
            // a null one is left out.
            if (auth != null) {
                auth.uid?.let { map["player_id"] = it }
                auth.token?.let { map["pass"] = it }
            }
            if (params is ThirdPartyAccountParams) map["session_id"] = params.sessionId.toString()
        }
    }
    return map
}

package com.galnotra.sdk.account.base.auth

import com.galnotra.sdk.account.base.Chain
import com.galnotra.sdk.account.base.Interceptor
import com.galnotra.sdk.account.base.helper.AccountHelper
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo
import com.galnotra.sdk.base.strategy.login.LoginPluginManager
import com.galnotra.sdk.common.constant.CommonErrorConstants
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.CommonReportUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.GeneralException
import org.json.JSONObject

/** The login type of the request: its strategy's, else the one its type and auth_type name. */
internal fun Chain<AuthRequest, AuthResponse, AuthContext>.loginType(request: AuthRequest): LoginType =
    context.loginStrategy?.type
        ?: LoginType.parseValue(request.params["type"]?.toIntOrNull() ?: -1, request.params["auth_type"]?.toIntOrNull() ?: -1)
        ?: LoginType.TYPE_NONE

/** Runs the rest of the chain; a server error whose code is in [codes] is rethrown with [extra] of its reply. */
private suspend fun proceedMapping(
    request: AuthRequest,
    chain: Chain<AuthRequest, AuthResponse, AuthContext>,
    codes: Set<Int>,
    extra: (JSONObject) -> Map<String, Any>
): AuthResponse {
    try {
        return chain.proceed(request)
    } catch (e: GeneralException) {
        val response = e.extra as? JSONObject
        if (e.errCode !in codes || response == null) throw e
        val info = HashMap(extra(response))
        info["loginType"] = chain.loginType(request)
        throw GeneralException(e.errCode, e.errMsg, ExtraInfo(info))
    }
}

class LoggingAuthInterceptor : Interceptor<AuthRequest, AuthResponse, AuthContext> {
    override suspend fun intercept(request: AuthRequest, chain: Chain<AuthRequest, AuthResponse, AuthContext>): AuthResponse {
        LLog.d(TAG, "${request.action} start, type = ${chain.loginType(request)}")
        try {
            return chain.proceed(request).also { LLog.d(TAG, "${request.action} success") }
        } catch (e: Exception) {
            LLog.w(TAG, "${request.action} fail: $e")
            throw e
        }
    }

    private companion object {
        const val TAG = "AuthChain"
    }
}

/** A login or bind with a type the config disables fails before any request. */
class CheckLoginTypeAuthInterceptor : Interceptor<AuthRequest, AuthResponse, AuthContext> {
    override suspend fun intercept(request: AuthRequest, chain: Chain<AuthRequest, AuthResponse, AuthContext>): AuthResponse {
        val type = chain.loginType(request)
        if (!LoginPluginManager.getInstance().isLoginValid(type)) {
            throw GeneralException(CommonErrorConstants.ERR_LOGIN_TYPE_DISABLED, "login type disabled: $type")
        }
        return chain.proceed(request)
    }
}

/** A bind is made for the current user: its uid and token go with the request. */
class BindPreAuthInterceptor : Interceptor<AuthRequest, AuthResponse, AuthContext> {
    override suspend fun intercept(request: AuthRequest, chain: Chain<AuthRequest, AuthResponse, AuthContext>): AuthResponse {
        if (request.action == AuthAction.BIND) {
            val user = UserManager.getInstance().currentUser
                ?: throw GeneralException(CommonErrorConstants.ERR_BIND_USER_NULL, "bind: null user")
            request.params["app_uid"] = user.appUid.toString()
            request.params["app_token"] = user.appToken
        }
        return chain.proceed(request)
    }
}

/** Every request carries a report session id. */
class CommonParamsAuthInterceptor : Interceptor<AuthRequest, AuthResponse, AuthContext> {
    override suspend fun intercept(request: AuthRequest, chain: Chain<AuthRequest, AuthResponse, AuthContext>): AuthResponse {
        if (request.params["session_id"].isNullOrEmpty() || request.params["session_id"] == "0") {
            request.params["session_id"] = CommonReportUtils.getNewSessionId().toString()
        }
        return chain.proceed(request)
    }
}

/** A banned account (11006 permanent, 11007 temporary) is remembered, and its uid shown. */
class UserForbiddenInterceptor : Interceptor<AuthRequest, AuthResponse, AuthContext> {
    override suspend fun intercept(request: AuthRequest, chain: Chain<AuthRequest, AuthResponse, AuthContext>): AuthResponse =
        proceedMapping(request, chain, setOf(11006, 11007)) {
            AccountHelper.initUserForbiddenAppUid(it.optLong("app_uid"))
            mapOf("appUid" to it.optLong("app_uid"), "endTime" to it.optString("end_time"))
        }
}

/** An account being cancelled (11030) can be activated again: its uid and token are kept for that. */
class UserCancellingAuthInterceptor : Interceptor<AuthRequest, AuthResponse, AuthContext> {
    override suspend fun intercept(request: AuthRequest, chain: Chain<AuthRequest, AuthResponse, AuthContext>): AuthResponse =
        proceedMapping(request, chain, setOf(11030)) {
            AccountHelper.initActiveAccountAppUidAndToken(it.optLong("app_uid"), it.optString("app_token"), chain.loginType(request))
            mapOf("appUid" to it.optLong("app_uid"), "endTime" to it.optString("end_time"))
        }
}

/** The server asks for a phone to be bound with this login (12010, or 12200 pre-auth). */
class UserNeedBindPhoneAuthInterceptor : Interceptor<AuthRequest, AuthResponse, AuthContext> {
    override suspend fun intercept(request: AuthRequest, chain: Chain<AuthRequest, AuthResponse, AuthContext>): AuthResponse =
        proceedMapping(request, chain, setOf(12010, 12200)) {
            mapOf(
                "maskPhone" to it.optString("mask_phone"),
                "cryptoPhone" to it.optString("crypto_phone"),
                "canBind" to it.optBoolean("can_bind"),
                "skipPhoneVerify" to it.optBoolean("skip_phone_verify"),
                "phoneToken" to it.optString("phone_token")
            )
        }
}

/** The third-party name of the strategy goes with a bind, which stores it as the user's name. */
class GetThirdPartyNickNameInterceptor : Interceptor<AuthRequest, AuthResponse, AuthContext> {
    override suspend fun intercept(request: AuthRequest, chain: Chain<AuthRequest, AuthResponse, AuthContext>): AuthResponse {
        val strategy = chain.context.loginStrategy
        strategy?.loginName?.let { strategy.extraInfo.putString("user_name", it) }
        return chain.proceed(request)
    }
}

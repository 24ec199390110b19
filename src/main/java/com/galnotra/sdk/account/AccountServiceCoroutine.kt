/*
 * Turns each callback-based account operation into a suspend extension function on its interface.
 * Each one calls suspendCall, which hands its block a callback as it, and the coroutine resumes
 * with whatever that callback delivers. Most of these functions declare GeneralException with
 * @Throws, so Java callers see that failures come out as that exception instead of through a
 * callback. The result type either follows from the declared return type or is given explicitly to
 * suspendCall.
 */
package com.galnotra.sdk.account

import android.app.Activity
import android.os.Bundle
import com.galnotra.sdk.account.abroad.bean.ChangePassParams
import com.galnotra.sdk.account.abroad.bean.CheckAccountResult
import com.galnotra.sdk.account.abroad.bean.PassParams
import com.galnotra.sdk.account.abroad.bean.PassResult
import com.galnotra.sdk.account.interfaces.account.ActiveAccountResult
import com.galnotra.sdk.account.interfaces.account.BindFailResult
import com.galnotra.sdk.account.interfaces.account.IActiveAccount
import com.galnotra.sdk.account.interfaces.account.IAuthorization
import com.galnotra.sdk.account.interfaces.account.IBind
import com.galnotra.sdk.account.interfaces.account.ICancelAccount
import com.galnotra.sdk.account.interfaces.account.ICheckAccount
import com.galnotra.sdk.account.interfaces.account.ILogin
import com.galnotra.sdk.account.interfaces.account.IPassword
import com.galnotra.sdk.account.interfaces.account.ISendCode
import com.galnotra.sdk.account.interfaces.account.SendCodeResult
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType
import com.galnotra.sdk.core.async.GeneralException
import com.galnotra.sdk.core.async.suspendCall

/**
 * The callback supplied by suspendCall is passed last, and the coroutine resumes with the
 * SendCodeResult it receives.
 */
suspend fun ISendCode.sendCode(account: String, type: SendCodeType, scene: SendCodeScene): SendCodeResult {
    return suspendCall {
        sendCode(account, type, scene, it)
    }
}

/**
 * Like sendCode, but the code is addressed by appId and appUid instead of an account string.
 */
suspend fun ISendCode.sendCodeByUid(
    appId: String, appUid: String, type: SendCodeType, scene: SendCodeScene
): SendCodeResult {
    return suspendCall {
        sendCodeByUid(appId, appUid, type, scene, it)
    }
}

/**
 * The coroutine resumes with the CheckAccountResult delivered to the callback.
 */
@Throws(GeneralException::class)
suspend fun ICheckAccount.checkAccount(account: String): CheckAccountResult {
    return suspendCall {
        checkAccount(account, it)
    }
}

/**
 * This function is inline, so the body is copied into the calling coroutine. A call with only
 * activity and type resolves to this overload, because Kotlin prefers the candidate that needs no
 * default arguments.
 */
@Throws(GeneralException::class)
suspend inline fun IAuthorization.authorize(activity: Activity, type: LoginType): AuthorizationParams {
    return suspendCall {
        authorize(activity, type, it)
    }
}

/**
 * action defaults to 0 and initParams to null, and both are passed through to the five-argument
 * authorize unchanged.
 */
@Throws(GeneralException::class)
suspend inline fun IAuthorization.authorize(
    activity: Activity, type: LoginType, action: Int = 0, initParams: Bundle? = null
): AuthorizationParams {
    return suspendCall {
        authorize(activity, type, action, initParams, it)
    }
}


/**
 * On success the coroutine resumes with the logged-in User.
 */
@Throws(GeneralException::class)
suspend inline fun ILogin.loginOrRegister(activity: Activity, initParams: IAccountParams): User {
    return suspendCall {
        loginOrRegister(activity, initParams, it)
    }
}

/**
 * With no declared return type, suspendCall needs its result and error types spelled out.
 */
suspend fun IBind.bind(
    activity: Activity, initParams: IAccountParams
) = suspendCall<Unit, BindFailResult> {
    bind(activity, initParams, it)
}

@Throws(GeneralException::class)
suspend fun IActiveAccount.activeAccount(): ActiveAccountResult = suspendCall {
    activeAccount(it)
}

@Throws(GeneralException::class)
suspend fun ICancelAccount.cancelAccount(account: String, code: String) = suspendCall<Unit, Unit> {
    cancelAccount(account, code, it)
}

/**
 * The coroutine resumes with the PassResult delivered to the callback.
 */
suspend fun IPassword.setPwd(activity: Activity, params: PassParams): PassResult {
    return suspendCall {
        setPwd(activity, params, it)
    }
}


/**
 * Unlike setPwd and forgetPwd, this returns Unit, because suspendCall is given Unit for both
 * result and error.
 */
@Throws(GeneralException::class)
suspend fun IPassword.changePwd(activity: Activity, params: ChangePassParams) = suspendCall<Unit, Unit> {
    changePwd(activity, params, it)
}


/**
 * Takes the same PassParams as setPwd and also resumes with a PassResult.
 */
suspend fun IPassword.forgetPwd(activity: Activity, params: PassParams): PassResult {
    return suspendCall {
        forgetPwd(activity, params, it)
    }
}

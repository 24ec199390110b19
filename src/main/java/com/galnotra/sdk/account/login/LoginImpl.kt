/*
 * Runs a login or login-bind through runAuth on a shared main-thread coroutine scope. It then
 * reads the stored user from UserManager and reports it, or an error with ExtraInfo, to the
 * callback. The same scope is used by the send-code and activation calls, so their callbacks also
 * run on the main thread. The returned Task cancels the coroutine.
 */
package com.galnotra.sdk.account.login

import android.app.Activity
import com.galnotra.sdk.account.base.auth.AuthAction
import com.galnotra.sdk.account.base.auth.runAuth
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.domestic.params.LoginBindAuthParams
import com.galnotra.sdk.account.interfaces.account.ILogin
import com.galnotra.sdk.account.interfaces.bean.AutoLoginParams
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.constant.CommonErrorConstants
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.EmptyTask
import com.galnotra.sdk.core.async.GeneralException
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.cancellableTask
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Logs in (or registers) with the given account params through the auth interceptors; the
 * LoginHandler stores the user, which is handed back. A server refusal comes back with its code
 * and, for the codes the interceptors know, the ExtraInfo the error pages read.
 */
object LoginImpl : ILogin {

    /**
     * SupervisorJob keeps one failed request from cancelling the others in the scope;
     * Dispatchers.Main runs the coroutines and their callbacks on the main thread.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun loginOrRegister(
        activity: Activity?,
        params: IAccountParams?,
        callback: ResultCallback<User, ExtraInfo>?
    ): Task {
        // Null params are refused at once with EmptyTask, and the error carries an empty ExtraInfo
        // because there is no login type.
        if (params == null) {
            callback?.onComplete(
                CallResult.Error(CommonErrorConstants.ERR_LOGIN_DATA_OR_REQUEST_NULL, "login params null", ExtraInfo())
            )
            return EmptyTask
        }
        // LoginBindAuthParams select the login-bind action; every other params type logs in.
        val action = if (params is LoginBindAuthParams) AuthAction.LOGIN_BIND else AuthAction.LOGIN
        val job = scope.launch {
            val result: CallResult<User, ExtraInfo> = try {
                runAuth(activity, action, params)
                // The result is read from UserManager after runAuth, so a run that stores no user
                // becomes ERR_LOGIN_USER_NULL; for AutoLoginParams the user is also written back
                // onto the params before success is reported.
                val user = UserManager.getInstance().currentUser
                if (user == null) {
                    CallResult.Error(CommonErrorConstants.ERR_LOGIN_USER_NULL, "user is null", ExtraInfo(params.type))
                } else {
                    (params as? AutoLoginParams)?.user = user
                    CallResult.Success(user)
                }
            } catch (e: CancellationException) {
                // Rethrown, so cancelling the task ends the coroutine without calling the
                // callback.
                throw e
            } catch (e: GeneralException) {
                // A GeneralException whose extra is not an ExtraInfo gets a new ExtraInfo with the
                // login type.
                CallResult.Error(e.errCode, e.errMsg, e.extra as? ExtraInfo ?: ExtraInfo(params.type))
            } catch (e: Exception) {
                CallResult.Error(-1, e.toString(), ExtraInfo(params.type))
            }
            callback?.onComplete(result)
        }
        return cancellableTask { job.cancel() }
    }
}

/*
 * Binds an account to the current user by running runAuth with the BIND action in LoginImpl's
 * scope, and reports success or failure to the callback. When a bind fails, the callback gets a
 * BindFailResult taken from the server's response, or from the current user when there is no
 * response. The returned task cancels the running job.
 */
package com.galnotra.sdk.account.base.impl

import android.app.Activity
import com.galnotra.sdk.account.base.auth.AuthAction
import com.galnotra.sdk.account.base.auth.runAuth
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.interfaces.account.BindFailResult
import com.galnotra.sdk.account.interfaces.account.IBind
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.account.login.LoginImpl
import com.galnotra.sdk.common.constant.CommonErrorConstants
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.EmptyTask
import com.galnotra.sdk.core.async.GeneralException
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.cancellableTask
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Binds the account of the params to the current user through the auth interceptors; the
 * BindHandler adds the binding to the user. When the account already belongs to another user, the
 * error carries that user's uid and token (and its Lilith id and token).
 */
class BindImpl : IBind {

    override fun bind(
        activity: Activity?,
        params: IAccountParams?,
        callback: ResultCallback<Unit, BindFailResult>?
    ): Task {
        if (params == null) {
            callback?.onComplete(CallResult.Error(CommonErrorConstants.ERR_BIND_DATA_OR_REQUEST_NULL, "bind params null", failResult(null)))
            return EmptyTask
        }
        // The interceptors, including BindPreAuthInterceptor, add the current user's uid and token
        // to the request.
        val job = LoginImpl.scope.launch {
            val result: CallResult<Unit, BindFailResult> = try {
                runAuth(activity, AuthAction.BIND, params)
                CallResult.Success(Unit)
            } catch (e: CancellationException) {
                // A cancellation is rethrown and ends the job, so the callback is not called at
                // all.
                throw e
            } catch (e: GeneralException) {
                // The extra is the server response attached by the call-server interceptor, or a
                // JSONObject built by proceedMapping for mapped codes.
                CallResult.Error(e.errCode, e.errMsg, failResult(e.extra as? JSONObject))
            } catch (e: Exception) {
                // Any other failure is reported with code -1.
                CallResult.Error(-1, e.toString(), failResult(null))
            }
            callback?.onComplete(result)
        }
        return cancellableTask { job.cancel() }
    }

    /**
     * The current user is used only when there is no response at all. With a response of {},
     * optLong gives 0 and optString gives "", so appUid is 0 and not the user's uid.
     */
    private fun failResult(response: JSONObject?): BindFailResult {
        val user = UserManager.getInstance().currentUser
        return BindFailResult(
            response?.optLong("app_uid") ?: user?.appUid ?: 0L,
            response?.optString("app_token") ?: user?.appToken.orEmpty(),
            response?.optLong("lilith_id") ?: 0L,
            response?.optString("access_token").orEmpty()
        )
    }
}

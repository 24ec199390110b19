/*
 * Checks the account, or the app id and uid, then sends a send-code command through the account
 * API handler on the login coroutine scope and reports a SendCodeResult to the callback. Both
 * public methods end in send, which starts the request and returns a Task that cancels it.
 * resultOf turns the server's JSON, or the extra of a failure, into a code length and format, and
 * falls back to six numeric digits.
 */
package com.galnotra.sdk.account.base.impl

import com.galnotra.sdk.account.base.handler.AccountApiHandler
import com.galnotra.sdk.account.interfaces.account.CodeFormat
import com.galnotra.sdk.account.interfaces.account.ISendCode
import com.galnotra.sdk.account.interfaces.account.SendCodeResult
import com.galnotra.sdk.account.login.LoginImpl
import com.galnotra.sdk.base.handler.HandlerFactory
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType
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
 * Asks the server to send a verification code to an email or phone, given directly or as the one
 * bound to a user id. The result says how long the code is and what it is made of.
 */
class SendCodeImpl : ISendCode {

    override fun sendCode(
        account: String?,
        type: SendCodeType,
        scene: SendCodeScene,
        callback: ResultCallback<SendCodeResult, SendCodeResult>?
    ): Task {
        // A null or blank account never reaches the server: the callback gets error 11012 with the
        // default result at once, and EmptyTask is returned because no request was started.
        if (account.isNullOrBlank()) {
            callback?.onComplete(CallResult.Error(ERR_ACCOUNT_EMPTY, "account is empty", DEFAULT_RESULT))
            return EmptyTask
        }
        return send(mapOf("account" to account.trim(), "account_type" to type.type, "scene" to scene.scene), callback)
    }

    override fun sendCodeByUid(
        appId: String?,
        appUid: String?,
        type: SendCodeType,
        scene: SendCodeScene,
        callback: ResultCallback<SendCodeResult, SendCodeResult>?
    ): Task {
        // Unlike sendCode, this only refuses null or empty ids; a blank uid such as " " is sent as
        // it is, without trimming.
        if (appId.isNullOrEmpty() || appUid.isNullOrEmpty()) {
            callback?.onComplete(CallResult.Error(ERR_ACCOUNT_EMPTY, "app id or uid is empty", DEFAULT_RESULT))
            return EmptyTask
        }
        return send(
            mapOf("code_app_id" to appId, "app_uid" to appUid, "account_type" to type.type, "scene" to scene.scene),
            callback
        )
    }

    private fun send(params: Map<String, String>, callback: ResultCallback<SendCodeResult, SendCodeResult>?): Task {
        // The request runs on LoginImpl's scope, so the callback runs on the main dispatcher, and
        // the returned task cancels this job.
        val job = LoginImpl.scope.launch {
            val result: CallResult<SendCodeResult, SendCodeResult> = try {
                val data = HandlerFactory.get(AccountApiHandler::class.java).call(AccountApiHandler.CMD_SEND_CODE, params)
                CallResult.Success(resultOf(data))
            } catch (e: CancellationException) {
                throw e
            } catch (e: GeneralException) {
                // A server error keeps its code and message, and its extra, when it is a
                // JSONObject, can still supply the code length and format.
                CallResult.Error(e.errCode, e.errMsg, resultOf(e.extra as? JSONObject))
            } catch (e: Exception) {
                CallResult.Error(-1, e.toString(), DEFAULT_RESULT)
            }
            callback?.onComplete(result)
        }
        return cancellableTask { job.cancel() }
    }

    private fun resultOf(data: JSONObject?): SendCodeResult {
        // Without code_length the whole object is ignored, so {"code_format":1} alone still gives
        // 6 digits, NUMBER.
        if (data == null || !data.has("code_length")) return DEFAULT_RESULT
        // A missing code_format is read as 0 by optInt; when CodeFormat.fromType has no format for
        // the value, the result uses NUMBER.
        return SendCodeResult(
            data.optInt("code_length", DEFAULT_RESULT.length),
            CodeFormat.fromType(data.optInt("code_format")) ?: CodeFormat.NUMBER
        )
    }

    private companion object {
        /**
         * 11012 is used for an empty account or id; DEFAULT_RESULT, six numeric digits, is used
         * whenever no length is given.
         */
        const val ERR_ACCOUNT_EMPTY = 11012
        val DEFAULT_RESULT = SendCodeResult(6, CodeFormat.NUMBER)
    }
}

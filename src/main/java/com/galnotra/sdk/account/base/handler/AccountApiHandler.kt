package com.galnotra.sdk.account.base.handler

import android.os.Bundle
import com.galnotra.sdk.base.handler.BaseProtoHandler
import com.galnotra.sdk.core.async.GeneralException
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import java.util.Collections
import java.util.IdentityHashMap
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Sends the account commands that answer one caller (send code, check, cancel, activate) and
 * hands each reply back to the coroutine that sent it; a failure is thrown as a GeneralException
 * with the server's code and its reply as extra.
 */
class AccountApiHandler : BaseProtoHandler() {

    private val pending: MutableMap<Map<String, String>, Continuation<JSONObject>> =
        Collections.synchronizedMap(IdentityHashMap())

    suspend fun call(cmd: Int, params: Map<String, String>): JSONObject = suspendCancellableCoroutine { cont ->
        val request = HashMap(params)
        pending[request] = cont
        cont.invokeOnCancellation { pending.remove(request) }
        sendHttpsRequest(cmd, request, null)
    }

    override fun onReceive(cmd: Int, requestAttrs: Map<String, String>?, extra: Bundle?, isSuccess: Boolean, errCode: Int, data: JSONObject?) {
        val cont = requestAttrs?.let { pending.remove(it) } ?: return
        if (isSuccess) {
            cont.resume(data ?: JSONObject())
        } else {
            cont.resumeWithException(GeneralException(errCode, "cmd $cmd failed: $errCode", data))
        }
    }

    companion object {
        const val CMD_SEND_CODE = 2
        const val CMD_CHECK_ACCOUNT = 3
        const val CMD_CANCEL_ACCOUNT = 4
        const val CMD_ACTIVE_ACCOUNT = 5
        const val CMD_RESET_PASSWORD = 6
    }
}

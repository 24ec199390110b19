/*
 * Builds a payment-signing request and posts it over HTTPS. The outcome goes either to a caller's
 * Callback or back as a Result. Each launching method runs in the context's lifecycle scope and
 * follows the same steps. It merges preset pay data, wrapper params and caller info, then adds
 * account credentials and device ids. It then looks up command 40's URL and suspends in
 * realRequestSign until the HTTPS listener resumes it. sendPaySignRequestSync wraps the callback
 * form in a suspending call.
 */
package com.galnotra.sdk.payment.helper

import android.os.Bundle
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.handler.BaseProtoHandler
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.constant.ErrorConstants
import com.galnotra.sdk.common.constant.HttpsConstants
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.presetdata.LLHLogPresetDataType
import com.galnotra.sdk.presetdata.PresetDataManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume

/**
 * mSDKContext supplies the lifecycle scope, the HTTPS engine and the Application used for device
 * ids.
 */
class PaySignRequestHelper(private val mSDKContext: SDKContext) : BaseProtoHandler() {
    private val TAG = "PaySignRequestHelper"

    /**
     * Keys are layered in order, so later writes win. Caller info overrides preset and wrapper
     * values, but app_uid, app_token, env_id, plat_type and non-blank device ids are written
     * afterwards and override info. The returned Job can be cancelled, and cancelling it
     * suppresses both callbacks.
     */
    fun sendPaymentSignRequest(info: Map<String, String>, extra: Bundle? = null, callback: Callback): Job {
        return mSDKContext.lifecycle.lifecycleScope.launch {
            try {
                val presetData = PresetDataManager.getPresetData(LLHLogPresetDataType.PAY)
                // Copying into a new HashMap keeps the puts below from touching the map returned
                // by PresetDataManager.
                val params = HashMap(presetData)
                mSDKContext.httpsEngine.requestParamsWrapper.wrapRequestParams(null)?.let { params.putAll(it) }
                params.putAll(info)
                //authorize
                val accountService = ServiceManager.getInstance().get(AccountService::class.java)
                // A missing account service and a logged-out user both report the same
                // ERR_LOGIN_STATE_INVALID failure. Either way no request is sent.
                if (accountService == null) {
                    callback.onFail(ErrorConstants.ERR_LOGIN_STATE_INVALID, "ERR_LOGIN_STATE_INVALID")
                    return@launch
                }
                val currentUser = accountService.getCurrentUser()
                if (currentUser == null) {
                    callback.onFail(ErrorConstants.ERR_LOGIN_STATE_INVALID, "ERR_LOGIN_STATE_INVALID")
                    return@launch
                }
                params["app_uid"] = currentUser.appUid.toString()
                params["app_token"] = currentUser.appToken
                params["env_id"] = SDKConfig.getEnvId()
                //client environment
                params["plat_type"] = "1"
                val androidId =
                    DeviceUtils.getAndroidId(mSDKContext.requireApplication())
                // A blank id is skipped rather than written. Any same-named key that came from
                // info or preset data then stays in place.
                if (androidId.isNotBlank()) params["device_id2"] = androidId
                val googleAdId = DeviceUtils.getGoogleAdId(mSDKContext.requireApplication())
                if (!googleAdId.isNullOrBlank()) params["device_id1"] = googleAdId
                // url of the pay sign command (40)
                val fullUrl = HttpsConstants.CMD_FILE_MAP[40]
                // A missing entry for 40 and a blank URL both fail with -1 before any network
                // work.
                if (fullUrl.isNullOrBlank()) {
                    callback.onFail(-1, "CMD_PAY_SIGN url empty")
                    return@launch
                }
                val result = realRequestSign(fullUrl, params, extra)
                // errCode is either the engine's transport error or the server's "code" field. In
                // both cases the message passed on is empty.
                if(result.errCode != 0){
                    callback.onFail(result.errCode, "")
                }else{
                    callback.onSuccess(result)
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine finishes as cancelled without calling
                // onFail. Any other exception becomes onFail(-1, message).
                if (e is CancellationException) {
                    LLog.d(TAG, "sendPaySignRequest canceled")
                    throw e
                }
                LLog.e(TAG, "sendPaySignRequest error", e)
                callback.onFail(-1, e.message ?: "unknown error")
            }
        }
    }

    @Deprecated("user sendPaymentSignRequest instead")
    fun sendPaySignRequest(info: Map<String, String>, extra: Bundle? = null, callback: Callback): Job {
        return mSDKContext.lifecycle.lifecycleScope.launch {
            try {
                val presetData = PresetDataManager.getPresetData(LLHLogPresetDataType.PAY)
                val params = HashMap(presetData)
                mSDKContext.httpsEngine.requestParamsWrapper.wrapRequestParams(null)?.let { params.putAll(it) }
                params.putAll(info)
                //authorize
                val accountService = ServiceManager.getInstance().get(AccountService::class.java)
                if (accountService == null) {
                    callback.onFail(ErrorConstants.ERR_LOGIN_STATE_INVALID, "ERR_LOGIN_STATE_INVALID")
                    return@launch
                }
                val currentUser = accountService.getCurrentUser()
                if (currentUser == null) {
                    callback.onFail(ErrorConstants.ERR_LOGIN_STATE_INVALID, "ERR_LOGIN_STATE_INVALID")
                    return@launch
                }
                params["app_uid"] = currentUser.appUid.toString()
                params["app_token"] = currentUser.appToken
                params["env_id"] = SDKConfig.getEnvId()
                //client environment
                params["plat_type"] = "1"
                //特殊参数
                params["quantity"] = "1"
                params["exponent"] = "2"
                params["trade_type"] = "APP"
                //订单信息
                params["currency"] = "CNY"
                val androidId =
                    DeviceUtils.getAndroidId(mSDKContext.requireApplication())
                if (androidId.isNotBlank()) params["device_id2"] = androidId
                val googleAdId = DeviceUtils.getGoogleAdId(mSDKContext.requireApplication())
                if (!googleAdId.isNullOrBlank()) params["device_id1"] = googleAdId
                // url of the pay sign command (40)
                val fullUrl = HttpsConstants.CMD_FILE_MAP[40]
                if (fullUrl.isNullOrBlank()) {
                    callback.onFail(-1, "CMD_PAY_SIGN url empty")
                    return@launch
                }
                val result = realRequestSign(fullUrl, params, extra)
                if(result.errCode != 0){
                    callback.onFail(result.errCode, "")
                }else{
                    callback.onSuccess(result)
                }
            } catch (e: Exception) {
                if (e is CancellationException) {
                    LLog.d(TAG, "sendPaySignRequest canceled")
                    throw e
                }
                LLog.e(TAG, "sendPaySignRequest error", e)
                callback.onFail(-1, e.message ?: "unknown error")
            }
        }
    }

    /**
     * Resumes exactly once with the first callback outcome. For example, a server code 3 yields
     * Result.failure carrying "errCode: 3, errMsg: ". It delegates to sendPaySignRequest, so its
     * fixed order fields apply here too.
     */
    suspend fun sendPaySignRequestSync(info: Map<String, String>, extra: Bundle? = null): Result<PaySignResult> {
        return suspendCancellableCoroutine { continuation ->
            val job = sendPaySignRequest(info, extra, object : Callback {
                override fun onSuccess(result: PaySignResult) {
                    continuation.resume(Result.success(result))
                }

                override fun onFail(errCode: Int, errMsg: String) {
                    continuation.resume(Result.failure(Exception("errCode: $errCode, errMsg: $errMsg")))
                }
            })
            // If the launched job is cancelled or fails before a callback fires, the continuation
            // is cancelled with that cause so the caller is not left suspended. Once the
            // continuation has resumed, cancel has no effect.
            job.invokeOnCompletion { cause ->
                if (cause != null) continuation.cancel(cause)
            }
        }
    }

    /**
     * For each request that is not cancelled, exactly one of these methods is called once.
     */
    interface Callback {
        fun onSuccess(result: PaySignResult)
        fun onFail(errCode: Int, errMsg: String)
    }

    /**
     * success is true only when the transport succeeded and "code" was 0. data holds the whole
     * response JSON, and result holds its "result" object.
     */
    data class PaySignResult(
        val success: Boolean,
        val errCode: Int,
        val data: JSONObject? = null,
        val result: JSONObject? = null
    )

    /**
     * Turns the callback-based postHttpsJsonRequestAsync into a suspend call. The listener resumes
     * the continuation exactly once on every path.
     */
    private suspend fun realRequestSign(
        fullUrl: String,
        params: Map<String, String>,
        extra: Bundle? = null
    ): PaySignResult = suspendCancellableCoroutine { continuation ->
        val listener = object : BaseProtoHandler.ProtoResultListener {
            override fun onProtoResult(
                cmd: Int,
                requestAttrs: Map<String, String>?,
                extra: Bundle?,
                bSuccess: Boolean,
                errCode: Int,
                data: JSONObject?
            ) {
                // On transport failure the engine's errCode is passed through unchanged, and data
                // is ignored.
                if (!bSuccess) {
                    continuation.resume(PaySignResult(false, errCode))
                    return
                }

                // 支付流程码
                val code = data?.optInt("code", -1) ?: -1
                // A null body or a missing "code" field counts as -1. For example, {"code":3}
                // yields PaySignResult(false, 3), and {} yields PaySignResult(false, -1).
                if (code != 0) {
                    continuation.resume(PaySignResult(false, code))
                    return
                }

                // A response with code 0 but no "result" object is still a success, with result
                // set to null.
                val result = data?.optJSONObject("result")
                continuation.resume(
                    PaySignResult(
                        success = true,
                        errCode = code,
                        data = data,
                        result = result
                    )
                )
            }
        }

        /**
         * The request is tagged with command 40 and the same params map. The response comes back
         * only through the listener above.
         */
        mSDKContext.httpsEngine.postHttpsJsonRequestAsync(
            fullUrl,
            params,
            extra,
            ProtoRequestListener(40, params, listener)
        )
    }

    /**
     * Empty: responses for this helper arrive through the per-request listener in realRequestSign
     * instead.
     */
    override fun onReceive(
        cmd: Int,
        requestAttrs: Map<String?, String?>?,
        extra: Bundle?,
        bSuccess: Boolean,
        errCode: Int,
        data: JSONObject?
    ) {
    }
}

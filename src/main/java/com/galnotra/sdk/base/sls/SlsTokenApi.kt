/*
 * Fetches an SLS token by POSTing to the API path on the first endpoint host, hands the result to
 * each registered SlsTokenService except the one named biz_sls, and keeps fetching again on a
 * timer. A call enters through getSlsToken or the timer and passes the filters in
 * jsonObjectPOSTRequest: the minimum interval since the last response, the passive-refresh cap,
 * and one request in flight. It then ends in handleResponse or handleRequestFail, and both notify
 * consumers and schedule the next call through looperSLSTokenRequest. The object-wide atomics hold
 * the shared state: hasInitSuccess splits the initial phase from the refresh phase, and the count
 * window fields only act after the first success. onAgreementConfirmed can be called at any point
 * and replays either the stored token or a failure result.
 */
package com.galnotra.sdk.base.sls

import android.os.SystemClock
import com.google.gson.Gson
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.manager.ThreadManager
import com.galnotra.sdk.base.network.JsonConverter
import com.galnotra.sdk.base.network.JsonResponse
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.httpkit.OkHttpDefaults
import com.galnotra.sdk.sls.RefreshType
import com.galnotra.sdk.sls.SLSCallbackInfo
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

object SlsTokenApi {

    private const val TAG = "SlsTokenApi"

    // SLS Token 接口路径
    private const val API = "/v2/api/sdk/sls/token"

    /**
     * The call timeout spans the whole call, so it also caps the total time the retry interceptor
     * can spend on one request.
     */
    private const val CALL_TIMEOUT_SECONDS = 100L

    private val client by lazy {
        OkHttpDefaults.defaultClientBuilder()
            .retryOnConnectionFailure(false) // 重试由拦截器负责
            .callTimeout(CALL_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .addInterceptor(SlsTokenRetryInterceptor())
            .build()
    }

    /**
     * This is the result sent on every failure; its expiration_seconds of "0" is also what
     * looperSLSTokenRequest receives when it schedules a retry.
     */
    private val failSlsInfo by lazy { SLSCallbackInfo().apply { expiration_seconds = "0" } }

    /**
     * 是否成功过一次:
     *
     * - `false`: 初始化期 (失败时走 `INITIAL_RETRY` 等重试状态)
     * - `true`: 刷新期
     */
    private val hasInitSuccess = AtomicBoolean(false)

    /**
     * 失败兜底标记（hasInitFail）
     *
     * 在初始化期请求失败时置为 true，并通过
     * `refreshSlsToken(slsCallbackInfo=0..., success=false)` 的方式兜底触发业务侧回调，保证同意协议后能收到一次回调。
     *
     * 与 hasInitSuccess 的区别：
     * - hasInitSuccess：只表示“是否成功拿到过 token”，成功后用于控制刷新节奏。
     * - hasInitFail：表示“初始化期是否失败过”，用于 onAgreementConfirmed 的兜底通知（避免回调丢失）。
     */
    private val hasInitFail = AtomicBoolean(false)

    /**
     * 记录用户是否同意过协议/隐私政策：
     *
     * - 在 `onAgreementConfirmed()` 中置为 true。
     * - 作为参数传入 `SlsTokenParamsHelper.buildInitParams`，并随回调通知业务侧。
     */
    private val agreementConfirmed = AtomicBoolean(false)

    /**
     * 通过 `mRequestCount` 与 `mRequestTime` 阻止高频的被动刷新 (PASSIVE_REFRESH):
     * 30min 内最多 2 次。
     */
    private const val COUNT_WINDOW_MS = 30 * 60 * 1000L // 30min
    /**
     * This counts passive refreshes since mRequestTime. It is only incremented after the first
     * success, and it is reset on the first success and whenever the 30 min window has run out.
     */
    private val mRequestCount = AtomicLong(0)
    private val mRequestTime = AtomicLong(0) // 相对时间 (不受系统影响)

    /** 两次请求的最小间隔, 按 host 数量计算. */
    private fun requestInterval(): Long {
        // The interval is read on each call, so a changed host config changes the interval
        // straight away.
        val endpointCount = SlsTokenEndpoint.endpointList.size
        return SlsTokenScheduleCalc.computeInterval(endpointCount)
    }

    /**
     * 上一次请求时间, 阻止多线程|短时间高频刷新 Token.
     *
     * 注意仅在上一次请求响应(无论成功与否)时才会更新时间
     */
    internal val mLastRequest = AtomicLong(0)
    /**
     * It is set by compareAndSet before enqueueing and cleared on every exit path: onFailure,
     * onResponse and the synchronous catch.
     */
    internal val requestInFlight = AtomicBoolean(false)
    /**
     * This holds the latest pending timer, so a new schedule can cancel the one it replaces.
     */
    private val scheduledRefresh = AtomicReference<ScheduledFuture<*>?>(null)

    fun getSlsToken(refreshType: RefreshType) {
        LLog.d(TAG, "getSlsToken. refreshType = $refreshType")
        // The status is derived from the current phase here; timer-driven calls pass their status
        // explicitly instead.
        jsonObjectPOSTRequest(refreshType, firstStatus(refreshType))
    }

    /**
     * 同意协议后调用。
     */
    fun onAgreementConfirmed() {
        agreementConfirmed.set(true)

        // 尝试读取已知的 SLS 配置；若成功则用它给业务侧回调（无需再等一次网络请求）。
        val raw = SDKConfig.getSlsInfo()
        // Stored info is only replayed once this process has fetched a token itself; a parse
        // failure falls through to the failure and waiting branches below.
        val cached = if (hasInitSuccess.get() && !raw.isNullOrEmpty()) {
            runCatching { Gson().fromJson(raw, SLSCallbackInfo::class.java) }
                .onFailure { LLog.e(TAG, "onAgreementConfirmed: parse cached slsInfo failed.", it) }
                .getOrNull()
        } else {
            null
        }
        if (cached != null) {
            LLog.d(TAG, "onAgreementConfirmed: success = true")
            notifyRefreshConsumers(cached, success = true)
            return
        }

        // 若初始化期已失败，则需要兜底通知业务侧一次，避免“同意协议后无回调”导致上层一直等待/不刷新 UI。
        if (hasInitFail.get()) {
            LLog.d(TAG, "onAgreementConfirmed: hasInitFail = $hasInitFail")
            notifyRefreshConsumers(failSlsInfo, success = false)
        } else {
            // 请求进行中或尚未开始：等请求完成后统一触发回调。
            LLog.d(TAG, "onAgreementConfirmed: token not ready yet, will notify on request finish.")
        }
    }

    private fun notifyRefreshConsumers(info: SLSCallbackInfo, success: Boolean) {
        LLog.d(TAG, "notifyRefreshConsumers: success = $success")
        val services = ServiceManager.getInstance()
            .getAll(SlsTokenService::class.java)
            .filterNot { it.name == "biz_sls" } // 过滤自身
        // Each provider runs in its own runCatching, so one throwing consumer doesn't stop the
        // rest; a null instance is skipped.
        services.forEach { provider ->
            runCatching {
                // 失败 (success = false) 时依然需要通知
                provider.instance
                    ?.refreshSlsToken(info, success, agreementConfirmed.get())
            }.onFailure {
                LLog.e(TAG, "refreshSlsToken failed for ${provider.name}", it)
            }
        }
    }

    /**
     * 请求失败：通知消费者并安排重试；尚未成功过时（初始化期）标记 hasInitFail
     */
    private fun handleRequestFail(status: SlsStatus) {
        LLog.d(TAG, "handleRequestFail: status = $status, hasInitSuccess = ${hasInitSuccess.get()}")
        // Once a token has been obtained, failures still notify consumers and schedule a retry,
        // but do not mark the initial phase as failed.
        // 标记初始化期失败，用于 onAgreementConfirmed 的兜底通知（确保“同意协议后一定有回调”）。
        if (!hasInitSuccess.get()) hasInitFail.set(true)
        // Consumers hear about every failure. A retry is then scheduled with the zero expiration
        // and the retry form of status, e.g. INITIAL becomes INITIAL_RETRY.
        notifyRefreshConsumers(failSlsInfo, success = false)
        looperSLSTokenRequest(failSlsInfo, retryStatus(status))
    }

    /**
     * Example: after the first success, two passive requests have been counted, so a third passive
     * call 10 min into the window returns true. At 31 min, jsonObjectPOSTRequest has already reset
     * the count and time before calling this, so the count is 0 and the call goes ahead.
     */
    private fun isPassiveRefreshThrottled(refreshType: RefreshType): Boolean {
        if (!hasInitSuccess.get()) return false
        if (refreshType != RefreshType.PASSIVE_REFRESH) return false

        val elapsed = SystemClock.elapsedRealtime() - mRequestTime.get()
        return elapsed < COUNT_WINDOW_MS && mRequestCount.get() >= 2
    }

    fun jsonObjectPOSTRequest(
        refreshType: RefreshType,
        status: SlsStatus,
    ) {
        val interval = requestInterval()

        // 30min 内超 2次 不再请求
        if (hasInitSuccess.get()) {
            // Before the first success no window is kept, and passive calls are neither counted
            // nor capped.
            val curTime = SystemClock.elapsedRealtime()
            // 超 30min, 重置
            if (curTime - mRequestTime.get() >= COUNT_WINDOW_MS) {
                LLog.d(TAG, "hasInitSuccess reset count window.")
                mRequestCount.set(0)
                mRequestTime.set(SystemClock.elapsedRealtime())
            }
        }

        // 减少刷新, 防止高频请求
        val lastRequestTime = mLastRequest.get()
        // mLastRequest stays 0 until the first completion, so the first call is never filtered
        // here. Because it is only stamped on completion, a call made while a request is pending
        // passes this check and is stopped by the in-flight filter instead.
        if (lastRequestTime != 0L) {
            if (SystemClock.elapsedRealtime() - lastRequestTime < interval) {
                LLog.d(TAG, "======time filter======")
                return
            }
        }

        if (isPassiveRefreshThrottled(refreshType)) {
            LLog.d(TAG, "======time filter for request count======")
            return
        }

        // 并发去重：同一时刻只允许一个请求在进行中。
        if (!requestInFlight.compareAndSet(false, true)) {
            LLog.d(TAG, "======in-flight filter======")
            return
        }

        // 被动刷新计数 +1
        if (hasInitSuccess.get() && refreshType == RefreshType.PASSIVE_REFRESH) {
            LLog.d(TAG, "mRequestCount++")
            mRequestCount.getAndIncrement()
        }

        // A failure while building or enqueueing releases the flag but leaves mLastRequest
        // unchanged, so the next call is not held back by the interval filter.
        try {
            val initParam: Map<String?, Any?> =
                SlsTokenParamsHelper.buildInitParams(status, agreementConfirmed.get())
            val jsonObject = JSONObject(initParam)
            val body = RequestBody.create(
                "application/json; charset=utf-8".toMediaTypeOrNull(),
                jsonObject.toString()
            )

            // 使用首个 host 拼接请求 URL。
            val representativeHost = SlsTokenEndpoint.endpointList[0]
            // endpointList[0] throws on an empty list, and toHttpUrl throws on a malformed host;
            // both land in the catch below and count as a failed request. An API path starting
            // with "/" replaces any path already on the host.
            val requestUrl = representativeHost.toHttpUrl().resolve(API).toString()
            val request = Request.Builder()
                .url(requestUrl)
                .post(body)
                .build()

            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    LLog.e(TAG, "jsonObjectPOSTRequest onFailure $e")
                    // Both callbacks stamp the time and release the flag before handling. Any call
                    // that arrives during handling is therefore dropped by the interval filter,
                    // not the in-flight check.
                    mLastRequest.set(SystemClock.elapsedRealtime())
                    requestInFlight.set(false)
                    handleRequestFail(status)
                }

                override fun onResponse(call: Call, response: Response) {
                    mLastRequest.set(SystemClock.elapsedRealtime())
                    requestInFlight.set(false)
                    // Any exception from handleResponse, including one from persisting the data,
                    // is handled as a failed request.
                    runCatching {
                        handleResponse(response, status)
                    }.onFailure {
                        LLog.e(TAG, "jsonObjectPOSTRequest onResponse handle exception.", it)
                        handleRequestFail(status)
                    }
                }
            })
        } catch (e: Exception) {
            LLog.e(TAG, "jsonObjectPOSTRequest exception.", e)
            requestInFlight.set(false)
            handleRequestFail(status)
        }
    }

    private fun handleResponse(
        response: Response,
        status: SlsStatus,
    ) {
        // 用完关闭, 避免资源泄露
        response.use {
            // Three outcomes lead to handleRequestFail: a non-2xx code, an envelope that is null
            // or has a non-zero errCode, and data that doesn't convert to SLSCallbackInfo.
            if (response.isSuccessful) {
                LLog.d(TAG, "jsonObjectPOSTRequest success.")
                val resEntity = response.body
                val body = resEntity?.string()
                val slsCallbackResp = JsonResponse.parseData(API, body)
                if (slsCallbackResp == null || slsCallbackResp.errCode != 0) {
                    LLog.e(
                        TAG,
                        "jsonObjectPOSTRequest onResponse. errCode = ${slsCallbackResp?.errCode}, msg = ${slsCallbackResp?.errMsg}"
                    )
                    handleRequestFail(status)
                } else {
                    val slsCallbackInfo =
                        runCatching { JsonConverter.fromJson(slsCallbackResp.data, SLSCallbackInfo::class.java) }
                            .onFailure { LLog.e(TAG, "parse response body failed.", it) }
                            .getOrNull()

                    if (slsCallbackInfo != null) {
                        // 当第一次成功后把 mRequestCount 清零并刷新时间以进入长期刷新阶段
                        if (!hasInitSuccess.getAndSet(true)) {
                            mRequestCount.set(0)
                            mRequestTime.set(SystemClock.elapsedRealtime())
                            LLog.d(TAG, "first success, reset count window, enter refresh phase.")
                        }

                        // 持久化存储
                        SDKConfig.setSlsInfo(slsCallbackResp.data.toString())
                        notifyRefreshConsumers(slsCallbackInfo, success = true)
                        // The next fetch is timed from the new token's expiration and uses REFRESH
                        // status, which keeps the refresh loop going.
                        looperSLSTokenRequest(slsCallbackInfo, SlsStatus.REFRESH)
                    } else {
                        handleRequestFail(status)
                    }
                }
            } else {
                LLog.e(TAG, "jsonObjectPOSTRequest onResponse. httpCode = ${response.code}")
                handleRequestFail(status)
            }
        }
    }

    private fun looperSLSTokenRequest(
        slsCallbackInfo: SLSCallbackInfo,
        slsStatus: SlsStatus,
    ) {
        val interval = requestInterval()
        // The delay is derived from the token's expiration and the host-based interval; after a
        // failure, expiration_seconds is "0".
        val nextDelayTime = SlsTokenScheduleCalc.computeNextDelay(slsCallbackInfo.expiration_seconds, interval)
        LLog.d(TAG, "looperSLSTokenRequest. expiration_seconds: ${slsCallbackInfo.expiration_seconds}, interval: $interval, nextDelay: $nextDelayTime")

        try {
            val future = ThreadManager.getInstance().scheduleService.schedule(
                {
                    LLog.d(TAG, "looperSLSTokenRequest. schedule getRefreshParams. slsStatus = $slsStatus")
                    // 由 timer 主动触发，固定使用 ACTIVE_REFRESH，避免命中“2次/30分钟”的被动刷新节流条件。
                    jsonObjectPOSTRequest(RefreshType.ACTIVE_REFRESH, slsStatus)
                },
                nextDelayTime,
                TimeUnit.MILLISECONDS,
            )
            // The new future is swapped in and the old one cancelled without interrupting it, so
            // this method leaves one pending timer.
            val old = scheduledRefresh.getAndSet(future)
            old?.cancel(false)
        } catch (e: Exception) {
            // If scheduling throws, nothing is queued and the loop stops until getSlsToken is
            // called again.
            LLog.e(TAG, "looperSLSTokenRequest schedule exception", e)
        }
    }

    private fun firstStatus(refreshType: RefreshType): SlsStatus =
        firstStatus(hasInitSuccess.get(), refreshType)

    /**
     * Example: (false, PASSIVE_REFRESH) gives INITIAL, (true, PASSIVE_REFRESH) gives AUTH_FAILED
     * and (true, ACTIVE_REFRESH) gives REFRESH.
     */
    internal fun firstStatus(hasInitSuccess: Boolean, refreshType: RefreshType): SlsStatus =
        when {
            !hasInitSuccess -> SlsStatus.INITIAL

            // hasInitSuccess=true（已经拿到过 token）时：
            // - PASSIVE_REFRESH：被动刷新，使用 AUTH_FAILED。
            // - 其他：常规刷新，使用 REFRESH。
            refreshType == RefreshType.PASSIVE_REFRESH -> SlsStatus.AUTH_FAILED
            else -> SlsStatus.REFRESH
        }

    /**
     * The when covers every SlsStatus value. Retry forms map to themselves, so repeated failures
     * stay in the same retry state.
     */
    internal fun retryStatus(status: SlsStatus): SlsStatus =
        when (status) {
            SlsStatus.INITIAL, SlsStatus.INITIAL_RETRY -> SlsStatus.INITIAL_RETRY
            SlsStatus.REFRESH, SlsStatus.REFRESH_RETRY -> SlsStatus.REFRESH_RETRY
            SlsStatus.AUTH_FAILED, SlsStatus.AUTH_FAILED_RETRY -> SlsStatus.AUTH_FAILED_RETRY
        }
}

/*
 * Runs network diagnosis against every parkway endpoint after a config fetch fails, unless the SDK
 * has been reset since this manager was created. Each instance snapshots a shared generation
 * counter. cancelPendingDiagnosis bumps that counter and cancels the pending job, so both the
 * scheduling call and the deferred run compare their snapshot and return early when stale.
 * diagnosis builds one URL per parseable endpoint and hands a single runnable to DiagnosisReflect
 * under a fixed key. That runnable then issues an mtr probe and an http probe for each URL.
 */
package com.galnotra.sdk.parkway

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.diagnosis.DiagnosisReflect
import okhttp3.HttpUrl.Companion.toHttpUrl
import java.util.concurrent.atomic.AtomicInteger

class ParkwayIPAManager {
    // 创建时的 generation 快照；若之后 SDK 已反初始化，isStale() 将为 true，跳过诊断。
    private val generation: Int = currentGeneration.get()

    fun diagnosis(envId: String) {
        if (isStale()) {
            LLog.d(TAG, "sdk uninitialized after fetch started, skip diagnosis")
            return
        }
        val urls = buildDiagnosisUrls(envId)
        if (urls.isEmpty()) {
            return
        }
        val runnable = { runDiagnosis(urls) }
        // A false result from runWhenValid is only logged; nothing is retried here.
        if (!DiagnosisReflect.runWhenValid(PENDING_KEY, runnable)) {
            LLog.d(TAG, "diagnosis not available.")
        }
    }

    private fun isStale(): Boolean = generation != currentGeneration.get()

    private fun buildDiagnosisUrls(envId: String): List<String> {
        val endpoints = ParkwayEndpoint.getEndpointList(SDKConfig.isForeign, SDKConfig.isFarlight)
        return endpoints.mapNotNull { diagnosisBaseUrl ->
            try {
                // A malformed endpoint makes toHttpUrl throw and is dropped. For envId "prod"
                // the URL becomes <base>/park/parkway/prod.json?v=<millis>, unique per call.
                val url = diagnosisBaseUrl.toHttpUrl()
                    .newBuilder()
                    .encodedPath("/park/parkway/$envId.json")
                    .addQueryParameter("v", System.currentTimeMillis().toString())
                    .build()
                return@mapNotNull url.toString()
            } catch (e: Exception) {
                LLog.d(TAG, "parkway diagnosis exception $e")
                return@mapNotNull null
            }
        }
    }

    private fun runDiagnosis(urls: List<String>) {
        // Checked again because the runnable may execute after cancelPendingDiagnosis has bumped
        // the generation.
        if (isStale()) {
            LLog.d(TAG, "sdk uninitialized before diagnosis run, skip")
            return
        }
        for (url in urls) {
            LLog.d(TAG, "parkway diagnosis endpoint: $url")
            // Both callbacks only log their results; nothing flows back to the caller.
            DiagnosisReflect.mtr(url) { type, ret ->
                LLog.d(TAG, "mtr response, type=$type, ret=$ret")
            }
            DiagnosisReflect.http(url) { type, ret ->
                LLog.d(TAG, "http response, type=$type, ret=$ret")
            }
        }
    }

    companion object {
        private const val TAG = "ParkwayIPAManager"
        private const val PENDING_KEY = "parkway_ipa"

        // 全局自增版本号：cancelPendingDiagnosis() 时递增，使已创建的 manager 失效。
        private val currentGeneration = AtomicInteger(0)

        @JvmStatic
        fun cancelPendingDiagnosis() {
            // The increment comes before cancelPending, so a runnable that starts anyway still
            // finds itself stale.
            currentGeneration.incrementAndGet()
            DiagnosisReflect.cancelPending(PENDING_KEY)
        }
    }
}

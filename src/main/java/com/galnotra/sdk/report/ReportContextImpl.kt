/*
 * Keeps the SDK's reporting state: the launch URI, which reporter types are closed, which report
 * strategies are running, and a state flow of base parameters for reporters. startInitial runs on
 * the lifecycle scope. It gathers base parameters within 2 seconds, then starts every running
 * strategy. Its finally block always calls realStartReport, which drains tasks that invokeOnReady
 * queued before that point. Strategies only start if setClosedReporters has filled the running set
 * before startInitial reaches that step.
 */
package com.galnotra.sdk.report

import android.net.Uri
import com.galnotra.sdk.CommonResultCallback
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.coroutine.safeResume
import com.galnotra.sdk.base.handler.HandlerFactory
import com.galnotra.sdk.base.handler.IPv6Handler
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.report.BaseReportStrategy
import com.galnotra.sdk.base.report.FirebaseService
import com.galnotra.sdk.base.report.OaidService
import com.galnotra.sdk.base.report.ReportContext
import com.galnotra.sdk.base.report.ReportInitParams
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.ReportUtil
import com.galnotra.sdk.context.SDKContext
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

class ReportContextImpl(mSDKContext: SDKContext) : ReportContext {

    companion object {
        val TAG = "ReportContext"
    }

    override fun setLaunchUri(uri: Uri?) {
        // The URI is stored even when null, but observers hear code 14 only for a non-null URI,
        // with its string form as the sole argument.
        mLaunchUri = uri
        uri?.also {
            Observables.getPublic().notifyObservers(
                14, it.toString()
            )
        }
    }

    override fun setLaunchDeepLink(source: Int, uri: Uri?, attributes: Map<String, String>?,
                                   errorMessage: String?) {
        // A null URI leaves the earlier launch URI in place, yet observers are still notified,
        // with a null string plus the attributes, error message and source.
        uri?.also {
            mLaunchUri = it
        }
        Observables.getPublic().notifyObservers(14,
            uri?.toString(), attributes, errorMessage, source)
    }

    override val launchUri: Uri?
        get() = mLaunchUri

    private val mSDKContext: SDKContext = mSDKContext

    private var mLaunchUri: Uri? = null

    /**
     * A copy-on-write set lets isReporterClosed read without locking while setClosedReporters
     * replaces the contents.
     */
    private val mClosedReporters: CopyOnWriteArraySet<String> = CopyOnWriteArraySet()

    /**
     * Rebuilt wholesale by setClosedReporters; invokeOnReporters iterates a snapshot, so a
     * concurrent rebuild may show it empty between clear and addAll.
     */
    private val mRunningReporters = CopyOnWriteArraySet<BaseReportStrategy>()

    /**
     * 频道
     */
    private val reportChannel = Channel<() -> Unit>()

    /**
     * This stays null until the first initReportBaseParams writes to it; later writes copy the
     * existing value, so fields set by the other branch survive.
     */
    private val mInitParamsFlow = MutableStateFlow<ReportInitParams?>(null)
    override val initParamsFlow: StateFlow<ReportInitParams?> = mInitParamsFlow

    override fun isReporterClosed(type: String): Boolean = mClosedReporters.contains(type)

    fun invokeOnReady(func: () -> Unit): Job {
        // The channel is unbuffered, so this coroutine suspends in send until realStartReport's
        // loop receives the task. Cancelling the returned Job before that drops the task.
        return mSDKContext.lifecycle.lifecycleScope.launch {
            try {
                reportChannel.send(func)
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                LLog.reportException(TAG, "Report", "invokeOnReady exception", e)
            }
        }
    }

    fun invokeOnReporters(block: BaseReportStrategy.() -> Unit) {
        mRunningReporters.forEach {
            try {
                // Each strategy is isolated by catching Throwable, so one failing reporter does
                // not stop the rest.
                block(it)
            } catch (t: Throwable) {
                LLog.reportException(TAG, "Report", "invokeOnReporters error! [$it]", t)
            }
        }
    }

    /**
     * Synchronized so two callers cannot interleave their clear and addAll steps.
     */
    @Synchronized
    fun setClosedReporters(closedReporters: List<String>) {
        mClosedReporters.clear()
        mClosedReporters.addAll(closedReporters)
        LLog.d(TAG, "setClosedReporters: " + closedReporters.joinToString(","))
        val validReporters = ReportPluginManager.getValidReporters()
        val listReporters = validReporters.filter {
            // A strategy survives if it manages its own switch or its type is not closed. For
            // example, with closed ["a"], strategies "a" and "b" yield {b}, or {a, b} if "a"
            // controls itself.
            it.getSwitchControlBySelf() || !closedReporters.contains(it.reportType)
        }
        mRunningReporters.clear()
        mRunningReporters.addAll(listReporters)
        LLog.d(
            TAG,
            "runningReporters update: ${
                mRunningReporters.joinToString(",") {
                    it.reportType
                }
            }"
        )
    }

    fun startInitial(): Job {
        return mSDKContext.lifecycle.lifecycleScope.launch {
            try {
                LLog.d(TAG, "startInitial")
                try {
                    // A timeout throws TimeoutCancellationException, which is an Exception here.
                    // The inner catch logs it and moves on to starting reporters.
                    withTimeout(2000L) {
                        initReportBaseParams()
                    }
                } catch (e: Exception) {
                    LLog.e(TAG, "initReportBaseParams exception. ${e.message}")
                }

                try {
                    withTimeout(3000L) {
                        invokeOnReporters {
                            initThirdChannel()
                        }
                    }
                } catch (e: Exception) {
                    LLog.reportException(TAG, "Report", "initThirdChannel exception", e)
                }
            } catch (ce: CancellationException) {
                LLog.reportException(TAG, "Report", "startInitial CancellationException", ce)
                throw ce
            } catch (e: Exception) {
                LLog.reportException(TAG, "Report", "startInitial Exception", e)
            } finally {
                LLog.d(TAG, "startInitial >>> realStartReport")
                // This sits in finally so queued tasks are released even when initialisation fails
                // or times out.
                realStartReport()
            }
        }
    }

    private fun realStartReport(): Any =
        try {
            // The result is the consumer Job, or Unit if launching throws, hence the Any return
            // type.
            mSDKContext.lifecycle.lifecycleScope.launch {
                LLog.d(TAG, "realStartReport")
                // Tasks run one at a time in the order received. The loop only ends when the
                // channel closes or the scope is cancelled.
                for (func in reportChannel) {
                    try {
                        func.invoke()
                    } catch (e: Exception) {
                        LLog.reportException(TAG, "Report", "realStartReport Exception", e)
                    }
                }
            }
        } catch (e: Exception) {
            LLog.reportException(TAG, "Report", "realStartReport lifeCycle Exception", e)
            Unit
        }

    /**
     * 上报需要使用的一些参数, 初始化到 ReportContext
     * 1. 初始化 Firebase Id
     * 2. taDap设备信息
     * 3. 初始化 oaid
     * 4. 获取 Facebook attribution 信息
     * 5. 初始化 google ad id
     */
    internal suspend fun initReportBaseParams() {
        // 国内
        if (!SDKConfig.isForeign) {
            // The coroutineScope does not return until the IPv6 query also completes or the
            // 2-second timeout cancels it, even though its result is never awaited or stored.
            coroutineScope {
                async {
                    initIpV6()
                }
                // Each await follows its async at once, so the DAP lookup and the OAID lookup run
                // one after the other, overlapping only the IPv6 query.
                val dapInfo = async { fetchDapInfo(this@ReportContextImpl) }.await()
                val oaId = async { initOaId() }.await()
                mInitParamsFlow.update { it?.copy(oaId = oaId, dapInfo = dapInfo) ?: ReportInitParams(oaId = oaId, dapInfo = dapInfo) }
            }
        }
        // 国外
        else {
            LLog.d(TAG, "initReportBaseParams >>> isForeign")
            val firebaseInstanceId = initFirebaseId()
            val facebookAttributionInfo = ReportUtil.getFacebookAttributionInfo(
                SDKConfig.context
            )
            // The Google ad ID is requested here but not placed in the init params; a failure is
            // only logged as a warning.
            try {
                DeviceUtils.getGoogleAdIdAsync(
                    SDKConfig.context, null
                )
            } catch (e: Exception) {
                LLog.w(TAG, "getGoogleAdIdAsync exception.$e")
            }
            mInitParamsFlow.update { it?.copy(firebaseId = firebaseInstanceId, fbAttributionInfo = facebookAttributionInfo) ?: ReportInitParams(fbAttributionInfo = facebookAttributionInfo, firebaseId = firebaseInstanceId) }
        }
    }

    /**
     * 国外设备初始化 Firebase Id
     */
    private suspend fun initFirebaseId(): String = suspendCancellableCoroutine { continuation ->
        try {
            // A missing FirebaseService, a failed callback, a null result or an exception all
            // resume with an empty string rather than throwing. If the callback never fires, the
            // suspension lasts until the caller's timeout cancels it.
            ServiceManager.getInstance().get(FirebaseService::class.java)?.initFirebaseId(SDKConfig.context, object : CommonResultCallback {
                override fun onSuccess(result: String?) {
                    continuation.safeResume(result ?: "")
                }

                override fun onFail(errCode: Int, errMsg: String?) {
                    continuation.safeResume("")
                }
            }) ?: run { continuation.safeResume("") }
        } catch (e: Exception) {
            LLog.d(TAG, "initFirebaseId: fail", e)
            continuation.safeResume("")
        }
    }

    /**
     * 国内初始化 oaid
     */
    internal suspend fun initOaId(): String? {
        // Yields null when there is no context, no OaidService is registered, or the lookup
        // throws.
        return try {
            SDKConfig.context?.let {
                ServiceManager.getInstance().get(OaidService::class.java)?.initOaid(it)
            }
        } catch (e: Exception) {
            LLog.d(TAG, "initOaId: fail", e)
            null
        }
    }

    /** Each running reporter starts its ad SDK. */
    private fun BaseReportStrategy.initThirdChannel() = start(mSDKContext, this@ReportContextImpl)

    /** The package's DAP channel info, as the base64 of its JSON; null abroad or without one. */
    private fun fetchDapInfo(context: ReportContext): String? = ParkAdParamsProviderImpl.DAPInfo.encoded(SDKConfig.context)

    /**
     * Resumes with the IPv6 query result, or an empty string on failure, null result or exception.
     * The caller discards the value.
     */
    internal suspend fun initIpV6(): String = suspendCancellableCoroutine {
        try {
            HandlerFactory.get(IPv6Handler::class.java).queryIPv6(object : CommonResultCallback {
                override fun onSuccess(result: String?) {
                    it.safeResume(result ?: "")
                }

                override fun onFail(errCode: Int, errMsg: String?) {
                    it.safeResume("")
                }
            })
        } catch (e: Exception) {
            LLog.d(TAG, "initIpV6: fail", e)
            it.safeResume("")
        }
    }
}

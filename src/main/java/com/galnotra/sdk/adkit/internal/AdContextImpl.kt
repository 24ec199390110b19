/*
 * Keeps the ad-reporting state for one SDK context: which report channels are closed, which
 * strategies are running, the launch URI and the init parameters flow. startInitial runs on the
 * lifecycle scope. It fills the init parameters within 2 s, starts every running strategy within 3
 * s, and then, in its finally block, always starts a loop that drains reportChannel. invokeOnReady
 * callers stay suspended on that channel until the loop exists, so their actions run one by one
 * and only after initialization has ended. Only strategies already placed in mRunningReporters by
 * setClosedReporters are started. needReport and getAdEventRealName read AdConfig.adReportJson to
 * decide whether an event is sent and under which name.
 */
package com.galnotra.sdk.adkit.internal

import android.net.Uri
import android.util.Pair
import com.galnotra.sdk.adkit.api.AdConfig
import com.galnotra.sdk.adkit.api.AdContext
import com.galnotra.sdk.adkit.api.AdInitParams
import com.galnotra.sdk.adkit.api.BaseAdStrategy
import com.galnotra.sdk.base.adapi.AdParamsProvider
import com.galnotra.sdk.base.adapi.AdSDKCallback
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

class AdContextImpl(private val mSDKContext: SDKContext) : AdContext {
    companion object {
        private const val TAG = "AdContextImpl"
    }

    //已关闭的广告上报渠道
    private val mClosedReporters = CopyOnWriteArraySet<String>()

    //当前正在运行中的，可需要上报事件的广告渠道
    private val mRunningReporters = CopyOnWriteArraySet<BaseAdStrategy>()

    //处于挂起状态的，需要尽快回到响应的事件放入 Channel 中
    private val reportChannel = Channel<() -> Unit>()

    private var mLaunchUri: Uri? = null

    /**
     * Stays null until initAdBaseParams publishes the first AdInitParams.
     */
    private val mInitParamsFlow = MutableStateFlow<AdInitParams?>(null)
    override val initParamsFlow: StateFlow<AdInitParams?> = mInitParamsFlow
    override val launchUri: Uri?
        get() = mLaunchUri

    /**
     * Both services are looked up again on every access, so each is null whenever ServiceManager
     * has nothing registered for the type.
     */
    private val paramsProvider: AdParamsProvider? get() = ServiceManager.instance.get(AdParamsProvider::class.java)
    private val adCallback: AdSDKCallback? get() = ServiceManager.instance.get(AdSDKCallback::class.java)

    /**
     * A null uri clears the stored value without notifying the callback; a failing callback is
     * logged and never propagated to the caller.
     */
    override fun setLaunchUri(uri: Uri?) {
        mLaunchUri = uri
        if (uri != null) {
            adCallback?.let { adCallBack ->
                kotlin.runCatching {
                    adCallBack.onLaunchUriUpdated(uri.toString())
                }.onFailure {
                    LLog.e(TAG, "setLaunchDeepLink error!", it)
                }
            }
        }
    }

    /**
     * Unlike setLaunchUri, a null uri keeps the previous value, and the callback is still invoked
     * with the null uri, attributes, error message and source.
     */
    override fun setLaunchDeepLink(
        source: Int,
        uri: Uri?,
        attributes: Map<String, String>?,
        errorMessage: String?
    ) {
        if (uri != null) {
            mLaunchUri = uri
        }

        adCallback?.let {
            kotlin.runCatching {
                it.onLaunchUriUpdated(uri?.toString(), attributes, errorMessage, source)
            }.onFailure { e ->
                LLog.e(TAG, "setLaunchDeepLink error!", e)
            }
        }
    }

    override fun isReporterClosed(type: String): Boolean {
        return mClosedReporters.contains(type)
    }

    /**
     * Each call launches its own coroutine that waits in send until the consumer loop takes the
     * function; cancelling the returned Job drops a function that is still pending. Cancellation
     * is rethrown so the coroutine ends normally, and any other failure is only logged.
     */
    fun invokeOnReady(func: () -> Unit): Job {
        return mSDKContext.lifecycle.lifecycleScope.launch {
            try {
                reportChannel.send(func)
            } catch (cancel: CancellationException) {
                throw cancel
            } catch (e: Exception) {
                LLog.reportException(TAG, "Report", "invokeOnReady exception", e)
            }
        }
    }

    /**
     * Failures are caught per strategy, so one throwing block does not stop the remaining
     * strategies from being visited.
     */
    fun invokeOnReporters(block: (BaseAdStrategy) -> Unit) {
        mRunningReporters.forEach {
            kotlin.runCatching { block(it) }.onFailure { e ->
                LLog.reportException(TAG, "Report", "invokeOnReporters error! [$it]", e)
            }
        }
    }

    /**
     * The lock keeps concurrent calls from interleaving their clear and addAll steps;
     * invokeOnReporters does not take it and iterates whatever the set holds at that moment.
     */
    @Synchronized
    fun setClosedReporters(closedReporters: List<String>) {
        mClosedReporters.clear()
        mClosedReporters.addAll(closedReporters)
        LLog.d(TAG, "setClosedReporters: ${closedReporters.joinToString(",")}")
        // Keeps a plugin if it controls its own switch or its reportType is not closed; with
        // closed ["adjust"], an adjust plugin is dropped when switchControlBySelf is false and
        // kept when it is true.
        val availablePlugins =
            AdPluginManager.validPlugins.filterNot {
                !it.switchControlBySelf
                        &&
                        closedReporters.contains(it.reportType)
            }
        mRunningReporters.clear()
        mRunningReporters.addAll(availablePlugins)
        LLog.d(
            TAG,
            "runningReporters update: ${mRunningReporters.joinToString(",") { it.reportType }}"
        )
    }

    fun startInitial(): Job {
        return mSDKContext.lifecycle.lifecycleScope.launch {

            try {
                LLog.d(TAG, "startInitial")

                // Timeouts are logged here and do not stop the initialization
                try {
                    // withTimeout throws TimeoutCancellationException, which this catch also
                    // takes, so an overrun is only logged and channel start-up still proceeds.
                    withTimeout(2000) { initAdBaseParams() }
                } catch (e: Exception) {
                    LLog.e(TAG, "initAdBaseParams exception. ${e.message}")
                }

                try {
                    // Strategies that have not finished starting within 3000 ms are abandoned with
                    // a report, and the finally block still runs.
                    withTimeout(3000) { initThirdChannel() }
                } catch (e: Exception) {
                    LLog.reportException(TAG, "Report", "initThirdChannel exception", e)
                }

            } catch (cancel: CancellationException) {
                LLog.reportException(TAG, "Report", "startInitial CancellationException", cancel)
                throw cancel
            } catch (e: Exception) {
                LLog.reportException(TAG, "Report", "startInitial Exception", e)
            } finally {
                // Runs after success, failure or cancellation alike, so queued invokeOnReady
                // functions are never left waiting on an unstarted consumer.
                LLog.d(TAG, "startInitial >>> realStartReport")
                realStartAdReport()
            }
        }
    }

    /** Each running channel starts its ad SDK. */
    private fun initThirdChannel() = invokeOnReporters { it.start(mSDKContext, this) }

    /**
     * The loop lives as long as the lifecycle scope and runs queued functions in arrival order;
     * each function's exception is logged so later ones still run.
     */
    private fun realStartAdReport() {
        try {
            mSDKContext.lifecycle.lifecycleScope.launch {
                LLog.d(TAG, "realStartReport")
                for (function in reportChannel) {
                    try {
                        function()
                    } catch (e: Exception) {
                        LLog.reportException(TAG, "Report", "realStartReport Exception", e)
                    }
                }
            }
        } catch (e: Exception) {
            LLog.reportException(TAG, "Report", "realStartReport lifeCycle Exception", e)
        }
    }

    /**
     * Without a provider the flow keeps its current value; foreign builds fill the Firebase and
     * Facebook fields, others fill oaId and dapInfo.
     */
    private suspend fun initAdBaseParams() {
        val paramsProvider = this.paramsProvider ?: run {
            LLog.w(TAG, "paramsProvider null ! Skip init ad params")
            return
        }
        if (paramsProvider.isForeign) {
            LLog.d(TAG, "initReportBaseParams >>> isForeign")
            val firebaseId = paramsProvider.initFirebaseId()
            val facebookInfo = paramsProvider.facebookAttributionInfo

            // The compare-and-set loop retries if another writer changed the flow meanwhile,
            // merging into the existing params instead of overwriting fields set elsewhere.
            do {
                val cur = mInitParamsFlow.value
                val newValue = cur?.copy(firebaseId = firebaseId, fbAttributionInfo = facebookInfo)
                    ?: AdInitParams(firebaseId = firebaseId, fbAttributionInfo = facebookInfo)
            } while (!mInitParamsFlow.compareAndSet(cur, newValue))
        } else {
            coroutineScope {
                // This deferred is never awaited, but coroutineScope returns only after all its
                // children finish, so provider data loading still counts against the 2 s timeout.
                async { paramsProvider.initProviderData() }

                // DAP info and OAID load concurrently; both results are awaited before the flow is
                // updated.
                val dapInfo = async { paramsProvider.loadDapInfo() }
                val oaId = async { paramsProvider.loadOaId() }

                val dapInfoValue = dapInfo.await()
                val oaIdValue = oaId.await()

                do {
                    val cur = mInitParamsFlow.value
                    val newValue = cur?.copy(oaId = oaIdValue, dapInfo = dapInfoValue)
                        ?: AdInitParams(oaId = oaIdValue, dapInfo = dapInfoValue)
                } while (!mInitParamsFlow.compareAndSet(cur, newValue))
            }
        }
    }

    /**
     * 是否需要上传广告事件到对应渠道
     */
    override fun needReport(
        reportType: String,
        eventName: String
    ): Boolean {
        // A reportType with no channel config reports every event.
        val channelConfig = AdConfig.adReportJson?.getAdChannelMap()?.get(reportType)

        if (channelConfig != null && !channelConfig.enableReport) {
            return false
        }

        // With the whitelist enabled, the match ignores case: whiteList ["purchase"] accepts
        // "Purchase", and a null whiteList rejects every event.
        return if (channelConfig != null && channelConfig.enableWhitelist) {
            channelConfig.whiteList?.any { it.equals(eventName, ignoreCase = true) } == true
        } else {
            true
        }
    }

    /**
     * Returns the mapped event name and a token; only adjust sets a token. An unrecognized
     * reportType returns reportName unchanged with an empty token, and any exception yields two
     * empty strings.
     */
    fun getAdEventRealName(
        reportType: String,
        reportName: String
    ): Pair<String, String> =
        try {
            val adReportJson = AdConfig.adReportJson
            var eventName = reportName
            var token = ""

            when (reportType) {
                "firebase" -> {
                    eventName = getEventName(adReportJson?.getFireBaseReportJsonInfoMap(), reportName, reportName)
                    LLog.d(
                        TAG,
                        (("firebase eventName " + eventName) + ", token ") + token
                    )
                }

                "kuaishou" -> {
                    eventName = getEventName(adReportJson?.getKuaishouReportMap(), reportName, reportName)
                    LLog.d(
                        TAG,
                        (("kuaishou eventName " + eventName) + ", token ") + token
                    )
                }

                "adjust" -> {
                    // Only "Purchase" is looked up case-insensitively; other names must match a
                    // key exactly, and a missing adjust entry gives an empty name and token.
                    if (reportName.equals("Purchase", ignoreCase = true)) {
                        val adjustInfo =
                            adReportJson?.getAdjustReportJsonInfoMap()?.getFirstValueIgnoreCase(
                                reportName,
                                null
                            )
                        eventName = adjustInfo?.get("alias") ?: ""
                        token = adjustInfo?.get("token") ?: ""
                    } else {
                        val adjustInfo = adReportJson?.getAdjustReportJsonInfoMap()?.get(reportName)
                        if (adjustInfo != null) {
                            eventName = adjustInfo["alias"].toString()
                            token = adjustInfo["token"].toString()
                        } else {
                            eventName = ""
                            token = ""
                        }
                    }
                    LLog.d(
                        TAG,
                        (("adjust eventName " + eventName) + ", token ") + token
                    )
                }

                "appsflyer" -> {
                    eventName = getEventName(adReportJson?.getAppFlyerReportMap(), reportName, reportName)
                    LLog.d(
                        TAG,
                        (("appsflyer eventName " + eventName) + ", token ") + token
                    )
                }
            }

            Pair(eventName, token)
        } catch (e: Exception) {
            LLog.re(TAG, "getRealName fail $e")
            Pair("", "")
        }

    /**
     * Returns defEventName when the map is null or has no entry; for example, with
     * {"purchase":"af_purchase"}, "PURCHASE" maps to af_purchase while "Login" stays "Login".
     */
    private fun getEventName(
        eventNameMap: Map<String, String>?,
        eventName: String,
        defEventName: String
    ): String {
        if (eventNameMap == null) return defEventName
        return (if (eventName.equals("Purchase", ignoreCase = true)) {
            eventNameMap.getFirstValueIgnoreCase(eventName, defEventName)
        } else {
            eventNameMap[eventName]
        }) ?: defEventName
    }

    /**
     * Builds a filtered copy and takes its first value, so when several keys differ only in case,
     * the map's iteration order picks the winner; defaultVal is returned when no key matches.
     */
    private fun <T> Map<String, T>.getFirstValueIgnoreCase(key: String, defaultVal: T?): T? =
        filterKeys { it.equals(key, ignoreCase = true) }.values.firstOrNull() ?: defaultVal
}

/*
 * Routes in-app purchase calls to the first registered IapPayService provider whose payment type
 * PaymentPluginManager reports as valid, and hands preset-data calls to a PresetDataServiceImpl
 * instance. Product queries and purchases wrap the caller's callback with onMainThread and store
 * it in a ValueHolderTask, and results are delivered later through task.value. A purchase either
 * goes straight to native IAP through chargeIAP, or first queries the product, reports the query,
 * asks CashierService for a decision, and then shows the cashier or falls back to chargeIAP with a
 * launch type that records why. The active channel is looked up again on every call and is not
 * cached.
 */
package com.galnotra.sdk.payment.iap

import android.app.Activity
import android.content.Intent
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.ServiceProvider
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.SimpleResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.ValueHolderTask
import com.galnotra.sdk.core.async.onMainThread
import com.galnotra.sdk.payment.PaymentPluginManager
import com.galnotra.sdk.payment.cashier.CashierDecisionParams
import com.galnotra.sdk.payment.cashier.CashierService
import com.galnotra.sdk.payment.cashier.CashierUtils
import com.galnotra.sdk.payment.cashier.LLHStoreKitCashierDecisionResult
import com.galnotra.sdk.payment.cashier.LLHStoreKitPaymentPreference
import com.galnotra.sdk.payment.prsetdata.PresetDataService
import com.galnotra.sdk.payment.prsetdata.PresetDataServiceImpl
import com.galnotra.sdk.payment.report.PaymentReporter
import com.galnotra.sdk.payment.report.ProductQueryResult
import com.galnotra.sdk.payment.report.norm

/**
 * iap服务映射到IapServiceImpl，使用适配器模式
 * PresetDataService使用IapServiceImpl持有的 PresetDataServiceImpl 来实现
 */
internal object IapServiceImpl : IapService, PresetDataService by PresetDataServiceImpl() {
    private const val TAG = "IapServiceImpl"

    /**
     * Checks every IapPayService provider in the order ServiceManager returns them and takes the
     * first whose name maps to an IapPaymentType with a valid PayType. Providers with unknown
     * names are skipped, and null means no channel is usable. Each public method calls this
     * afresh, so a change in plugin validity takes effect on the next call.
     */
    internal fun getActivePayChannel(): ServiceProvider<IapPayService>? {
        val allProviders = ServiceManager.getInstance().getAll(IapPayService::class.java)
        return allProviders.firstOrNull { provider ->
            val paymentType = IapPaymentType.fromType(provider.name) ?: return@firstOrNull false
            PaymentPluginManager.getInstance().isPayValid(paymentType.toPayType())
        }
    }

    /**
     * With no active channel the intent is dropped without notice.
     */
    override fun proceedDeeplink(intent: Intent) {
        getActivePayChannel()?.instance?.proceedDeeplink(intent)
    }

    /**
     * With no channel the callback still gets an answer: a Success holding an empty string. With a
     * channel, that channel completes the callback.
     */
    override fun getStoreCountryCode(callback: ResultCallback<String, String>) {
        getActivePayChannel()?.instance?.getStoreCountryCode(callback)
            ?: callback.onComplete(CallResult.Success(""))
    }

    override fun queryProductDetailsAsync(
        productType: IapProductType?,
        productIds: List<String>?,
        callback: ResultCallback<List<IapProductDetail>, Unit>?
    ): Task {
        // The task holds the main-thread wrapper, and later completions go through task.value with
        // ?. because value is nullable.
        val safeCallback = callback?.onMainThread()
        val task = ValueHolderTask(safeCallback)
        when {
            // 参数为空，直接返回
            callback == null || productType == null || productIds == null -> {
                LLog.re(TAG, "queryProductDetailsAsync params is null")
                callback?.onComplete(CallResult.Error(60000003, "", Unit))
            }

            // More than 20 ids is rejected before any channel is contacted. Exactly 20 passes, and
            // so does an empty list.
            productIds.size > 20 -> {
                task.value?.onComplete(CallResult.Error(60000001, "", Unit))
            }

            else -> {
                LLog.d(TAG, "queryProductDetailsAsync, type = $productType, productId = $productIds")
                try {
                    // 使用当前可用的支付渠道查询
                    val channelCallback = object : SimpleResultCallback<List<IapProductDetail>, Unit>() {
                        override fun onSuccess(data: List<IapProductDetail>) {
                            task.value?.onComplete(CallResult.Success(data))
                        }

                        override fun onError(errCode: Int, errMsg: String, extra: Unit) {
                            task.value?.onComplete(CallResult.Error(errCode, errMsg, Unit))
                        }
                    }
                    // A missing channel and a thrown exception both give 60000002, and the
                    // exception case adds its message.
                    val payService = getActivePayChannel()?.instance
                    if (payService == null) {
                        task.value?.onComplete(CallResult.Error(60000002, "", Unit))
                    } else {
                        payService.queryProductDetailsAsync(productType, productIds, channelCallback)
                    }
                } catch (e: Exception) {
                    LLog.e(TAG, "queryProductDetailsAsync exception ${e.message}")
                    task.value?.onComplete(CallResult.Error(60000002, e.message ?: "", Unit))
                }
            }
        }
        return task
    }

    /**
     * cashier decision 流程专用的商品查询。
     * 当前渠道提供 [IapStoreQueryErrorSupport] 时通过它查询，可带回商店错误信息；
     * 否则使用 [IapPayService.queryProductDetailsAsync]，失败时错误附加信息为 null。
     */
    private fun queryProductDetailsForDecision(
        productType: IapProductType,
        productIds: List<String>,
        callback: ResultCallback<List<IapProductDetail>, IapStoreQueryError?>,
    ) {
        // The caller is always called back here exactly once from this method's own branches, or
        // once by the channel it delegates to.
        LLog.d(TAG, "queryProductDetailsForDecision, type = $productType, productId = $productIds")
        try {
            val provider = getActivePayChannel()
            val payService = provider?.instance
            // The extended query service is looked up under the same provider name as the active
            // channel. If no channel exists, the name is null and the lookup is skipped.
            val errorSupport = provider?.name?.let {
                ServiceManager.getInstance().get(IapStoreQueryErrorSupport::class.java, it)
            }
            if (errorSupport != null) {
                // The result, including any IapStoreQueryError extra, is passed on unchanged.
                errorSupport.queryProductDetailsWithStoreError(productType, productIds) { callback.onComplete(it) }
            } else {
                // 共用普通查询方法取商品（其 callback 错误附加值为 Unit）
                val oldCallback = object : SimpleResultCallback<List<IapProductDetail>, Unit>() {
                    override fun onSuccess(data: List<IapProductDetail>) {
                        callback.onComplete(CallResult.Success(data))
                    }

                    override fun onError(errCode: Int, errMsg: String, extra: Unit) {
                        // 本路径拿不到商店原始错误信息，附加值传 null
                        callback.onComplete(CallResult.Error(errCode, errMsg, null))
                    }
                }
                // The Elvis branch runs when there is no channel at all and reports 60000002 with
                // a null extra.
                payService?.queryProductDetailsAsync(productType, productIds, oldCallback)
                    ?: callback.onComplete(CallResult.Error(60000002, "", null))
            }
        } catch (e: Exception) {
            LLog.e(TAG, "queryProductDetailsForDecision exception ${e.message}")
            callback.onComplete(CallResult.Error(60000002, e.message ?: "", null))
        }
    }

    override fun launchPurchaseFlowAsync(
        activity: Activity?,
        request: IapPurchaseRequest?,
        callback: ResultCallback<IapPayResult, String>?
    ): Task {
        val safeCallback = callback?.onMainThread()
        val task = ValueHolderTask(safeCallback)
        val purchaseRequest = request
        LLog.d(TAG, "launchPurchaseFlowAsync, request = $purchaseRequest, cashierOptionParams = ${purchaseRequest?.cashierOptionParams}")
        // 提前读出并清除 downgradeLaunchType
        val downgradeLaunchType = purchaseRequest?.downgradeLaunchType?.takeIf { it.isNotBlank() }
        purchaseRequest?.downgradeLaunchType = null
        // 参数校验
        if (activity == null || purchaseRequest == null || callback == null) {
            LLog.re(TAG, "queryProductDetailsAsync params is null")
            callback?.onComplete(CallResult.Error(60000003, "", ""))
            return task
        }
        // Any of three conditions skips the cashier: no cashierOptionParams, forceIAP set, or no
        // CashierService registered. The launch type is force_iap unless a downgradeLaunchType was
        // captured above.
        if (purchaseRequest.cashierOptionParams == null ||
            purchaseRequest.cashierOptionParams?.forceIAP == true ||
            ServiceManager.getInstance().get(CashierService::class.java) == null
        ) {
            LLog.d(TAG, "forceIAP = true, charge IAP directly")
            chargeIAP(activity, task, purchaseRequest, downgradeLaunchType ?: "force_iap")
            return task
        }
        // The start of the query is reported under the "decision" scene. Each outcome in
        // queryCallback reports a matching finish with its own timestamp.
        PaymentReporter.reportProductQueryStart(
            purchaseRequest,
            System.currentTimeMillis(),
            "decision"
        )
        // Only the requested product is queried.
        val productIds = mutableListOf(purchaseRequest.productId)
        val queryCallback = object : SimpleResultCallback<List<IapProductDetail>, IapStoreQueryError?>() {
            override fun onError(errCode: Int, errMsg: String, extra: IapStoreQueryError?) {
                val productQueryEndStamp = System.currentTimeMillis()
                LLog.e(TAG, "cashier pay queryProductDetailsAsync error. errCode = $errCode, errMsg = $errMsg")
                // The caller is told first, then the failure is reported. The report uses the
                // store's error code and message from extra when present, and otherwise falls back
                // to errCode as a string and errMsg.
                task.value?.onComplete(CallResult.Error(errCode, errMsg, ""))
                val errorCode = extra?.errorCode ?: errCode.toString()
                val errorMessage = extra?.errorMessage ?: errMsg
                PaymentReporter.reportProductQueryFinished(
                    purchaseRequest,
                    productQueryEndStamp,
                    "decision",
                    ProductQueryResult.failure(errorCode, errorMessage)
                )
            }

            override fun onSuccess(data: List<IapProductDetail>) {
                val productQueryEndStamp = System.currentTimeMillis()
                // An empty result is an error, 60000004, both for the caller and in the report.
                if (data.isEmpty()) {
                    LLog.w(TAG, "queryProductDetailsAsync data is empty")
                    task.value?.onComplete(CallResult.Error(60000004, "", ""))
                    PaymentReporter.reportProductQueryFinished(
                        purchaseRequest,
                        productQueryEndStamp,
                        "decision",
                        ProductQueryResult.failure("60000004", "")
                    )
                    return
                }
                LLog.d(TAG, "queryProductDetailsAsync data success")
                // Only the first item is used. Querying a single id returns that product at index
                // 0, and its micros price is reported as a string such as "990000".
                val currencyCode = data[0].currency
                val productPrice = data[0].microsPrice
                // Success is reported before the decision is requested. The decision params built
                // next mark the product as a subscription whenever its type is not INAPP, and take
                // the region from SDKConfig.getStoreRegion().
                PaymentReporter.reportProductQueryFinished(
                    purchaseRequest,
                    productQueryEndStamp,
                    "decision",
                    ProductQueryResult.success(productPrice?.toString(), currencyCode)
                )
                // 构造 cashier 决策参数
                val decisionParams = CashierDecisionParams(
                    data[0].productId,
                    data[0].name,
                    data[0].productType != IapProductType.INAPP,
                    productPrice,
                    currencyCode,
                    SDKConfig.getStoreRegion(),
                    purchaseRequest.ext,
                    purchaseRequest.notifyArea,
                    purchaseRequest.cashierOptionParams,
                )
                // CashierService is fetched again here rather than reused from the check in the
                // guard above.
                val cashierService = ServiceManager.getInstance().get(CashierService::class.java) ?: return
                cashierService.getCashierDecision(
                    decisionParams,
                    object : SimpleResultCallback<LLHStoreKitCashierDecisionResult, Unit>() {
                        override fun onSuccess(data: LLHStoreKitCashierDecisionResult) {
                            LLog.d(TAG, "getCashierDecision = $data")
                            // The URL is built once before branching, so the same URL is reported,
                            // shown and put in the launch extras.
                            val cashierUrl = CashierUtils.getInstance().buildCashierUrl(
                                purchaseRequest,
                                data
                            )
                            val service = ServiceManager.getInstance().get(CashierService::class.java)
                            // Reporting comes before acting on the decision. reportDecision
                            // catches its own failures, so a reporting error cannot stop the
                            // purchase.
                            reportDecision(purchaseRequest) {
                                PaymentReporter.buildDecisionExtras(
                                    data.decision?.type,
                                    cashierUrl,
                                    currencyCode,
                                    productPrice?.toString(),
                                    true,
                                    null,
                                    null
                                )
                            }
                            // NATIVE goes to IAP with decision_native. CASHIER with a null or
                            // empty data.url falls back with decision_exception, and so does any
                            // other value, including a null decision.
                            when (data.decision) {
                                LLHStoreKitPaymentPreference.NATIVE ->
                                    chargeIAP(activity, task, purchaseRequest, "decision_native")
                                LLHStoreKitPaymentPreference.CASHIER -> {
                                    if (data.url.isNullOrEmpty()) {
                                        chargeIAP(activity, task, purchaseRequest, "decision_exception")
                                    } else {
                                        // The task is passed to the cashier service, so that
                                        // service can complete the caller's callback. The launch
                                        // is reported only on this branch.
                                        service?.showCashier(
                                            activity,
                                            task,
                                            purchaseRequest,
                                            cashierUrl
                                        )
                                        PaymentReporter.reportPaymentLaunch(
                                            purchaseRequest,
                                            buildCashierLaunchExtras(
                                                cashierUrl,
                                                currencyCode,
                                                productPrice
                                            )
                                        )
                                    }
                                }
                                else -> chargeIAP(activity, task, purchaseRequest, "decision_exception")
                            }
                        }

                        // A failed decision is reported with type "exception" plus the code and
                        // message, and then falls back to native IAP with decision_exception.
                        override fun onError(errCode: Int, errMsg: String, extra: Unit) {
                            LLog.w(TAG, "getCashierDecision error. errCode = $errCode, errMsg = $errMsg")
                            reportDecision(purchaseRequest) {
                                PaymentReporter.buildDecisionExtras(
                                    "exception",
                                    null,
                                    currencyCode,
                                    productPrice?.toString(),
                                    false,
                                    errCode.toString(),
                                    errMsg
                                )
                            }
                            chargeIAP(activity, task, purchaseRequest, "decision_exception")
                        }
                    }
                )
            }
        }
        // The query starts only after the whole callback chain is built. If the channel answers
        // synchronously, the task is completed before it is returned.
        queryProductDetailsForDecision(purchaseRequest.productType, productIds, queryCallback)
        return task
    }

    /**
     * 上报一次 decision 结果，吞掉 extras 构造与 [PaymentReporter.reportDecisionResult] 的异常并本地记录，
     * 避免上报影响决策主流程。
     */
    private inline fun reportDecision(
        request: IapPurchaseRequest,
        extras: () -> kotlin.collections.HashMap<String, String>,
    ) {
        // extras() is called inside runCatching because the lambda is inlined, so exceptions from
        // building the map and from reporting are both caught and logged.
        runCatching { PaymentReporter.reportDecisionResult(request, extras()) }
            .onFailure { e -> LLog.e(TAG, "reportDecisionResult failed", e) }
    }

    /**
     * launch_type is fixed to decision_cashier, to match the cashier branch of
     * launchPurchaseFlowAsync that uses these extras.
     */
    internal fun buildCashierLaunchExtras(
        cashierUrl: String,
        currency: String?,
        microsPrice: Long?,
    ) = hashMapOf(
        "launch_type" to "decision_cashier",
        "url" to cashierUrl,
        "currency" to norm(currency),
        "original_product_price" to norm(microsPrice)
    )

    /**
     * launchType：本次支付的首选 BI launch 层级。
     *  - 用户决策原生支付 = "decision_native"
     *  - 决策异常（决策失败、cashier url 为空或未知决策），降级原生支付 = "decision_exception"
     *  - 强制走原生支付：未传 cashierOptionParams、cashier service 不存在，或调用方通过
     *    `cashierOptionParams.forceIAP=true` 显式要求原生 IAP = "force_iap"（有 downgradeLaunchType 时使用它）
     */
    internal fun chargeIAP(
        activity: Activity,
        task: ValueHolderTask<ResultCallback<IapPayResult, String>>,
        request: IapPurchaseRequest,
        launchType: String,
    ) {
        // 原生支付的回调
        val iapPayCallback = object : BasePayStrategy.PayListener {
            // Missing keys give an empty item id, value 0 and quantity 1. Both numbers are parsed
            // in one try, and payValue is assigned last. So pay_value "499" with pay_item_quantity
            // "x" gives value 0 and quantity 1, while an unparsable pay_value leaves quantity at
            // 1.
            override fun onSuccess(errCode: Int, info: Map<String, String>?, payStrategy: BasePayStrategy?) {
                LLog.d(TAG, "IAP Pay onSuccess")
                try {
                    val payItemId = info?.get("pay_item_id") ?: ""
                    var payValue = 0
                    var payItemQuantity = 1
                    try {
                        val value = info?.get("pay_value") ?: ""
                        val parsedValue = value.takeIf { it.isNotEmpty() }?.toInt() ?: 0

                        val quantity = info?.get("pay_item_quantity") ?: ""
                        if (quantity.isNotEmpty()) {
                            payItemQuantity = quantity.toInt()
                        }
                        payValue = parsedValue
                    } catch (e: Exception) {
                        LLog.e(TAG, "exception: $e")
                    }
                    task.value?.onComplete(CallResult.Success(IapPayResult(payItemId, payValue, payItemQuantity)))
                } catch (e: Exception) {
                    LLog.e(TAG, "exception = $e")
                }
            }

            // The strategy's errCode is passed to the caller unchanged, with an empty message and
            // extra.
            override fun onFail(errCode: Int, info: Map<String, String>?, payStrategy: BasePayStrategy?) {
                try {
                    LLog.re(TAG, "Google Pay onFail, errCode = $errCode")
                    task.value?.onComplete(CallResult.Error(errCode, "", ""))
                } catch (e: Exception) {
                    LLog.e(TAG, "exception = $e")
                }
            }
        }

        val productType = request.productType

        // The when over productType is an expression, so its two branches must cover every
        // IapProductType. That makes itemType 1 or 2, and the when below always sets
        // pay_item_type.
        try {
            // 1 = inapp，2 = subs
            val itemType = when (productType) {
                IapProductType.INAPP -> 1
                IapProductType.SUBS -> 2
            }

            LLog.reportTraceDebugLog(
                TAG,
                "productId = ${request.productId}, ext = ${request.ext}, " +
                        "notify = ${request.notifyArea}, launchType = $launchType"
            )

            // 初始化
            val initInfo = HashMap<String, String>()

            when (itemType) {
                1 -> {
                    initInfo["pay_item_type"] = "inapp"
                }

                2 -> {
                    initInfo["pay_item_type"] = "subs"
                }
            }
            // A null ext, notifyArea or paymentTraceId becomes an empty string, so every key is
            // present in the map given to the strategy.
            initInfo["pay_item_id"] = request.productId
            initInfo["context"] = request.ext ?: ""
            initInfo["notify_area"] = request.notifyArea ?: ""
            initInfo["payment_trace_id"] = request.cashierOptionParams?.paymentTraceId ?: ""
            // Report-context entries are merged last, so any key they share with the entries above
            // overwrites them. If building them fails, the purchase goes on without them.
            runCatching { PaymentReporter.buildReportContext(request, launchType) }
                .onFailure { e -> LLog.e(TAG, "buildReportContext failed", e) }
                .getOrNull()?.let { initInfo.putAll(it) }

            // The channel is resolved again here. No channel, or a name with no IapPaymentType,
            // becomes PayType.TYPE_NONE before the strategy lookup.
            val activeProvider = getActivePayChannel()
            var payType: PayType? =
                IapPaymentType.fromType(activeProvider?.name)?.toPayType()
            if (payType == null) {
                payType = PayType.TYPE_NONE
            }

            LLog.i(TAG, "current pay_type $payType")

            val payStrategy = PaymentPluginManager.getInstance().getPayStrategy(
                activity,
                payType,
                iapPayCallback
            )
            // Item type and init info are set before pay(), which uses them to start the purchase.
            if (payStrategy != null) {
                payStrategy.setSkuItemType(itemType)
                payStrategy.setInitInfo(initInfo)
                payStrategy.pay()
            } else {
                // With no strategy for this PayType, the caller gets 60000002.
                task.value?.onComplete(CallResult.Error(60000002, "", ""))
            }
        } catch (e: Exception) {
            LLog.e(TAG, "exception = $e")
            task.value?.onComplete(CallResult.Error(60000002, e.message ?: "", ""))
        }
    }

    /**
     * Errors are only logged, and with no channel nothing happens.
     */
    override fun syncPurchasesAsync() {
        try {
            getActivePayChannel()?.instance?.syncPurchasesAsync()
        } catch (e: Exception) {
            LLog.e(TAG, "exception = $e")
        }
    }

    override fun consumeGoods(productIds: List<String>?, exts: List<String>?) {
        try {
            // Returns without action unless both lists are non-empty.
            if (productIds.isNullOrEmpty() || exts.isNullOrEmpty()) {
                return
            }
            LLog.reportTraceDebugLog(TAG, "productIds = ${productIds}, exts = ${exts}")
            getActivePayChannel()?.instance?.consumeGoods(productIds, exts)
        } catch (e: Exception) {
            LLog.e(TAG, "exception = $e")
        }
    }
}

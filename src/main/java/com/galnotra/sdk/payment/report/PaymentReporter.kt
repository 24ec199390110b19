/*
 * Builds payment tracking events and uploads them through the log reporter, as
 * client_payment_process for process steps and client_payment_callback for payment outcomes. Each
 * entry first turns either an IapPurchaseRequest or a cross-process string map into the same set
 * of business fields. Step-specific extras such as the timestamp, result and error fields are
 * added next. upload then merges the common params, action type and timestamp, while
 * uploadCallback merges callback values over the business fields. The upload step runs inside
 * guarded, so a Throwable there is logged and never reaches the caller.
 */
package com.galnotra.sdk.payment.report

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.log.LogReporter
import com.galnotra.sdk.base.log.LogReporterFactory
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.payment.LLHPayParams
import com.galnotra.sdk.payment.LLHProductPayParams
import com.galnotra.sdk.payment.iap.IapProductType
import com.galnotra.sdk.payment.iap.IapPurchaseRequest
import com.galnotra.sdk.payment.iap.StorePaymentCallbackInfo
import com.galnotra.sdk.payment.toIapPurchaseRequest
import com.galnotra.sdk.report.LLHReport
import kotlin.jvm.JvmStatic

/**
 * 标准化辅助方法
 */
internal fun norm(value: Any?): String {
    // Null becomes "", surrounding whitespace is trimmed, and a value whose text is exactly "null"
    // also becomes "". For example norm("  42 ") gives "42" and norm(null) gives "".
    return value?.toString()?.trim()?.takeIf { it != "null" }.orEmpty()
}

/**
 * PayType 转上报字符串
 */
internal fun PayType?.toReportValue(): String {
    // A null PayType is reported as TYPE_NONE, and the value sent is the text form of its payType
    // field.
    return (this ?: PayType.TYPE_NONE).payType.toString()
}

/**
 * 支付相关埋点上报（`client_payment_process` 过程埋点 / `client_payment_callback` 回调埋点）。
 *
 *  - 共用参数由 [buildCommonParams] 统一收口：游戏服务端上报参数 + SDK 自身字段（app_id / app_uid / role_id / ip）。
 *  - 过程埋点走 [report]：每条事件自带时间戳（`event_ts_ms`）与结果字段。
 *  - 回调埋点走 [reportPaymentCallback]。
 *  - 所有上报入口对异常静默处理（仅记录日志）。
 */
object PaymentReporter {

    private const val TAG = "PaymentReporter"
    /**
     * Event name for all step events sent through upload.
     */
    private const val EVENT_PROCESS = "client_payment_process"
    /**
     * Event name for outcome events sent through uploadCallback.
     */
    private const val EVENT_CALLBACK = "client_payment_callback"

    /** 过程埋点场景：决策 / 购买。 */
    const val SCENE_DECISION = "decision"
    const val SCENE_PURCHASE = "purchase"

    /**
     * Fallback when a request has no preference type or the info map has no payment_preference.
     */
    private const val DEFAULT_PAYMENT_PREFERENCE = "native"
    /** 过程埋点固定上报的购买数量。 */
    private const val PROCESS_QUANTITY = "1"
    /** 旧版收银台异常上报中 exception_type 的键名。 */
    private const val LEGACY_KEY_EXCEPTION_TYPE = "exception_type"
    /**
     * Only these three values pass the legacy entry, so for example "payment_success" sent through
     * reportPaymentException is dropped.
     */
    private val LEGACY_CASHIER_RESULT_TYPES = setOf(
            "payment_fail",
            "payment_cancel",
            "payment_processing",
    )

    /**
     * error_message 单字段上报的长度上限（字符数）。
     */
    private const val MAX_ERROR_MESSAGE_LEN = 512

    /**
     * The reporter is fetched from the factory on each access rather than kept in a field.
     */
    private val logReporter: LogReporter
        get() = LogReporterFactory.getInstance()

    /** 执行上报逻辑，吞掉 Throwable 并记录日志。 */
    private inline fun guarded(tag: String, block: () -> Unit) {
        try {
            block()
        } catch (t: Throwable) {
            // The log call is also wrapped, so a failing logger cannot throw out of guarded.
            // Because guarded is inline, callers can leave the block early with return@guarded.
            runCatching { LLog.e(TAG, "$tag failed", t) }
        }
    }

    // ──────────────────────────── 过程埋点 ────────────────────────────

    /**
     * `payment_request_received` 接口调用埋点：仅 [LLHProductPayParams] 会被上报。
     */
    @JvmStatic
    fun reportPaymentCall(payParams: LLHPayParams) {
        guarded("payment_request_received") {
            // Other LLHPayParams types report nothing. The conversion runs inside guarded, so a
            // failure while converting is only logged.
            if (payParams is LLHProductPayParams) {
                report("payment_request_received", payParams.toIapPurchaseRequest(), null)
            }
        }
    }

    /** 决策完成。 */
    @JvmStatic
    fun reportDecisionResult(request: IapPurchaseRequest, extraMap: HashMap<String, String>?) {
        // No timestamp extra is passed here, so upload stamps the current time unless extraMap
        // already holds event_ts_ms.
        report("decision_finished", request, extraMap)
    }

    /**
     * 支付页拉起：launch_type 取自 [info]，失败时附带 error_code。
     */
    @JvmStatic
    fun reportPaymentLaunch(info: Map<String, String>, eventTsMs: Long, success: Boolean, errorCode: String?) {
        val extra = tsExtras(eventTsMs).apply {
            put("launch_type", norm(info["launch_type"]))
            if (success) {
                put("action_result", "success")
            } else {
                put("action_result", "fail")
                // A failed launch carries error_code only, with no error_message.
                put("error_code", norm(errorCode))
            }
        }
        // The info-based business fields have no launch_type, so it reaches the event only through
        // these extras.
        report("payment_page_launch", info, extra)
    }

    @JvmStatic
    fun reportPaymentLaunch(request: IapPurchaseRequest, extraMap: HashMap<String, String>?) {
        // Launch type, result and timestamp must come in extraMap, for example from
        // buildReportContext. Otherwise only the business fields and the current time are sent.
        report("payment_page_launch", request, extraMap)
    }

    /** 商品信息查询起点。 */
    @JvmStatic
    fun reportProductQueryStart(request: IapPurchaseRequest, eventTsMs: Long, scene: String) {
        // The scene appears only in the debug log suffix and is not uploaded.
        report("product_query_start", request, tsExtras(eventTsMs), suffix = " scene=$scene")
    }

    @JvmStatic
    fun reportProductQueryStart(info: Map<String, String>, eventTsMs: Long, scene: String) {
        report("product_query_start", info, tsExtras(eventTsMs), suffix = " scene=$scene")
    }

    /** 商品信息查询结果。 */
    @JvmStatic
    fun reportProductQueryFinished(
            request: IapPurchaseRequest,
            eventTsMs: Long,
            scene: String,
            result: ProductQueryResult,
    ) {
        // The uploaded result fields come from productQueryExtras, and scene and success appear
        // only in the log line.
        report(
                "product_query_finished",
                request,
                productQueryExtras(eventTsMs, result),
                suffix = " scene=$scene success=${result.success}",
        )
    }

    @JvmStatic
    fun reportProductQueryFinished(
            info: Map<String, String>,
            eventTsMs: Long,
            scene: String,
            result: ProductQueryResult,
    ) {
        report(
                "product_query_finished",
                info,
                productQueryExtras(eventTsMs, result),
                suffix = " scene=$scene success=${result.success}",
        )
    }

    /** 订单校验起点。 */
    @JvmStatic
    fun reportOrderApplyStart(info: Map<String, String>, eventTsMs: Long) {
        report("order_apply_start", info, tsExtras(eventTsMs))
    }

    /**
     * 订单校验结果。
     *
     * 成功时带 order_id；失败时带 error_code 与 error_message，后者超过 [MAX_ERROR_MESSAGE_LEN] 个字符时截断。
     */
    @JvmStatic
    fun reportOrderApplyFinished(
            info: Map<String, String>,
            eventTsMs: Long,
            success: Boolean,
            errorCode: String?,
            errorMessage: String?,
            orderId: String?,
    ) {
        // On failure error_message is cut to 512 characters, so a 600-character message keeps its
        // first 512. On success only order_id is added.
        val extra = tsExtras(eventTsMs).apply {
            if (success) {
                put("action_result", "success")
                put("order_id", norm(orderId))
            } else {
                put("action_result", "fail")
                put("error_code", norm(errorCode))
                put("error_message", norm(errorMessage).take(MAX_ERROR_MESSAGE_LEN))
            }
        }
        report("order_apply_finished", info, extra)
    }

    // ──────────────────────────── 回调埋点(client_payment_callback) ────────────────────────────

    /**
     * `client_payment_callback` 入口（跨进程信封 [info]）：业务字段由 [buildBusinessParams] 从 [info] 组装，
     * 支付类型由 [PayType] 转换为上报值。
     */
    @JvmStatic
    fun reportPaymentCallback(
            info: Map<String, String>,
            callback: StorePaymentCallbackInfo,
            payType: PayType?,
    ) {
        // The PayType is converted here, so null becomes the TYPE_NONE value before it reaches
        // pay_type.
        uploadCallback(buildBusinessParams(info), callback, payType.toReportValue())
    }

    /**
     * `client_payment_callback` 入口（[IapPurchaseRequest]）：业务字段由 [buildBusinessParams] 从 [request] 组装。
     */
    @JvmStatic
    fun reportPaymentCallback(
            request: IapPurchaseRequest,
            callback: StorePaymentCallbackInfo,
            payType: String,
    ) {
        // The pay type string is passed unchanged and is normalized later in uploadCallback.
        uploadCallback(buildBusinessParams(request), callback, payType)
    }

    /**
     * 旧版收银台异常上报的兼容入口。
     *
     * 仅当 extraMap 中 [LEGACY_KEY_EXCEPTION_TYPE] 的值为
     * `payment_fail` / `payment_cancel` / `payment_processing` 之一时，作为 resultType 转发到回调埋点；
     * 其他值直接 return，不进入 client_payment_callback。
     */
    @Deprecated(
            message = "pay_cashier ≥ 1.0.7 直接调 reportPaymentCallback(request, info, \"\")",
    )
    @JvmStatic
    fun reportPaymentException(request: IapPurchaseRequest, extraMap: HashMap<String, String>?) {
        // A null map, a missing key or a value outside the three legacy types all return without
        // reporting anything.
        val resultType = extraMap?.get(LEGACY_KEY_EXCEPTION_TYPE)
                ?.takeIf { it in LEGACY_CASHIER_RESULT_TYPES }
                ?: return
        // Only a result type and the current time are set, and the empty pay type makes pay_type
        // report "".
        reportPaymentCallback(
                request,
                StorePaymentCallbackInfo(
                        resultType = resultType,
                        eventTsMs = System.currentTimeMillis(),
                ),
                payType = "",
        )
    }

    // ──────────────────────────── 公共函数 ────────────────────────────

    /**
     * 组装决策结果 extra：当前时间戳 + 决策字段（decisionMode / url / currency / originalProductPrice）
     * + 结果（success / fail，失败时带 error_code / error_message）。
     */
    internal fun buildDecisionExtras(
            decisionMode: String?,
            url: String?,
            currency: String?,
            originalProductPrice: String?,
            success: Boolean,
            errorCode: String?,
            errorMessage: String?,
    ): HashMap<String, String> {
        // The timestamp is taken when the extras are built, and upload keeps it instead of
        // stamping its own.
        return tsExtras(System.currentTimeMillis()).apply {
            put("decision_mode", norm(decisionMode))
            put("url", norm(url))
            put("currency", norm(currency))
            put("original_product_price", norm(originalProductPrice))
            if (success) {
                put("action_result", "success")
            } else {
                put("action_result", "fail")
                put("error_code", norm(errorCode))
                put("error_message", norm(errorMessage).take(MAX_ERROR_MESSAGE_LEN))
            }
        }
    }

    /**
     * 由 [IapPurchaseRequest] 构造上报上下文；[launchType] 属于降级拉起类型时 force_iap 固定为 "0"。
     */
    internal fun buildReportContext(request: IapPurchaseRequest, launchType: String): HashMap<String, String> {
        val options = request.cashierOptionParams
        return hashMapOf(
                PaymentReporter.KEY_FORCE_IAP to if (launchType in PaymentActions.DOWNGRADE_LAUNCH_TYPES) "0" else forceIapValue(request),
                PaymentReporter.KEY_PAYMENT_PREFERENCE to preferenceValue(request),
                PaymentReporter.KEY_BONUS_QUANTITY to norm(options?.bonusQuantity),
                PaymentReporter.KEY_BONUS_NAME to norm(options?.bonusName),
                PaymentReporter.KEY_LAUNCH_TYPE to launchType,
        )
    }

    /** 由 [IapPurchaseRequest] 抽取业务字段，转成 SDK 自身上报键名。 */
    internal fun buildBusinessParams(request: IapPurchaseRequest): HashMap<String, String> {
        // productId is used without norm, quantity is always "1", and is_sub is "1" only for
        // IapProductType.SUBS. This gives the same keys as the info-based overload, so
        // uploadCallback can read either.
        val options = request.cashierOptionParams
        return hashMapOf(
            KEY_PAYMENT_TRACE_ID to norm(options?.paymentTraceId),
            KEY_FORCE_IAP to forceIapValue(request),
            KEY_PAYMENT_PREFERENCE to preferenceValue(request),
            KEY_BONUS_QUANTITY to norm(options?.bonusQuantity),
            KEY_BONUS_NAME to norm(options?.bonusName),
            KEY_PRODUCT_ID to request.productId,
            KEY_QUANTITY to PROCESS_QUANTITY,
            KEY_EXT to norm(request.ext),
            KEY_IS_SUB to if (request.productType == IapProductType.SUBS) "1" else "0",
        )
    }

    /** 由跨进程信封 [info] 组装同结构业务字段；ext 取 info 中的 context。 */
    internal fun buildBusinessParams(info: Map<String, String>): HashMap<String, String> {
        // pay_item_type must equal "subs" exactly. Any other value or a missing key reports is_sub
        // "0".
        val isSub = info["pay_item_type"] == "subs"
        return hashMapOf(
            KEY_PAYMENT_TRACE_ID to norm(info["payment_trace_id"]),
            KEY_FORCE_IAP to norm(info["force_iap"]),
            KEY_PAYMENT_PREFERENCE to norm(info["payment_preference"]).ifEmpty { DEFAULT_PAYMENT_PREFERENCE },
            KEY_BONUS_QUANTITY to norm(info["bonus_quantity"]),
            KEY_BONUS_NAME to norm(info["bonus_name"]),
            KEY_PRODUCT_ID to norm(info["pay_item_id"]),
            KEY_QUANTITY to PROCESS_QUANTITY,
            KEY_EXT to norm(info["context"]),
            KEY_IS_SUB to if (isSub) "1" else "0",
        )
    }

    /** 无收银台参数时为 "1"；有收银台参数时仅 forceIAP 为 true 才是 "1"。 */
    private fun forceIapValue(request: IapPurchaseRequest): String =
            if (request.cashierOptionParams != null && request.cashierOptionParams?.forceIAP != true) "0" else "1"

    /**
     * The preference type is taken as is. If the options or their preference are null, it becomes
     * "native".
     */
    private fun preferenceValue(request: IapPurchaseRequest): String =
            request.cashierOptionParams?.preference?.type ?: DEFAULT_PAYMENT_PREFERENCE

    /** 上报前统一注入公共字段、action_type 与 event_ts_ms（extraMap 自带时优先）。 */
    private fun upload(action: String, business: HashMap<String, String>, extraMap: HashMap<String, String>?) {
        // Common params go in first, then action_type and event_ts_ms, then extraMap, so any
        // extras key overwrites a common or business field with the same name. The business map is
        // changed in place, which is fine because each caller builds a fresh one.
        business.putAll(buildCommonParams())
        business[KEY_ACTION_TYPE] = action
        // If extraMap has event_ts_ms, that value is used. Otherwise the current time is used. The
        // later putAll writes the same value again.
        business[KEY_EVENT_TS_MS] = extraMap?.get(KEY_EVENT_TS_MS) ?: System.currentTimeMillis().toString()
        if (extraMap != null) business.putAll(extraMap)
        logReporter.uploadLogSDKInternal(EVENT_PROCESS, business)
    }

    /**
     * Both report overloads differ only in which buildBusinessParams they call.
     */
    private fun report(action: String, request: IapPurchaseRequest, extraMap: HashMap<String, String>?, suffix: String = "") {
        guarded(action) {
            upload(action, buildBusinessParams(request), extraMap)
            // The debug line is written only if the upload did not throw.
            LLog.d(TAG, "report $action$suffix")
        }
    }

    private fun report(action: String, info: Map<String, String>, extraMap: HashMap<String, String>?, suffix: String = "") {
        guarded(action) {
            upload(action, buildBusinessParams(info), extraMap)
            LLog.d(TAG, "report $action$suffix")
        }
    }

    /** 组装过程埋点自带的事件时间戳。 */
    private fun tsExtras(eventTsMs: Long) = hashMapOf(KEY_EVENT_TS_MS to eventTsMs.toString())

    /** 商品查询结果 extras：成功时带原价与货币，失败时带错误码与错误信息。 */
    private fun productQueryExtras(eventTsMs: Long, result: ProductQueryResult) =
        tsExtras(eventTsMs).apply {
            // Only the pair of fields matching success is added, and on failure error_message is
            // cut to 512 characters.
            if (result.success) {
                put("action_result", "success")
                put("original_product_price", norm(result.originalProductPrice))
                put("currency", norm(result.currency))
            } else {
                put("action_result", "fail")
                put("error_code", norm(result.errorCode))
                put("error_message", norm(result.errorMessage).take(MAX_ERROR_MESSAGE_LEN))
            }
        }

    /**
     * 组装公共上报字段：游戏服务端上报参数 + SDK 自身字段（app_id / app_uid / role_id / ip）。
     */
    internal fun buildCommonParams(): HashMap<String, String> {
        // When SDKConfig.context is null the game server params are skipped. A null value from
        // them is stored as "".
        val map = HashMap<String, String>()
        SDKConfig.context?.let { context ->
            LLHReport.getGameServerReportParams(context).forEach { (key, value) -> map[key] = value ?: "" }
        }
        // The account service may be null, in which case app_uid, role_id and ip report "".
        val accountService by PaymentReporterAccountServiceDelegate()
        // These four SDK fields are written after the game server params, so they overwrite any
        // game server entry with the same key.
        map["app_id"] = norm(SDKConfig.configParams.appId)
        map["app_uid"] = norm(accountService?.getCurrentUser()?.appUid)
        map["role_id"] = norm(accountService?.getCurrentRoleInfo()?.roleId)
        map["ip"] = norm(accountService?.getCurrentUser()?.userInfo?.ip)
        return map
    }

    /**
     * 组装回调埋点（business + common）并上报 [EVENT_CALLBACK]。
     * 支付信息（trace id / is_sub / product_id / bonus_*）优先取自 callbackInfo，未携带时回退到 business。
     */
    private fun uploadCallback(
            business: HashMap<String, String>,
            callbackInfo: StorePaymentCallbackInfo,
            payType: String,
    ) {
        guarded(EVENT_CALLBACK) {
            // A blank result type stops the whole callback report. return@guarded leaves only the
            // block, and nothing is uploaded.
            val resultType = callbackInfo.resultType.takeIf { it.isNotBlank() } ?: return@guarded
            // Trace id, is_sub and the bonus fields fall back only when the callback value is
            // null, so a blank value is sent as "". The product id falls back when it is empty
            // after norm. For example, a callback product id of " " becomes "" and the business
            // product id is used instead. getValue cannot fail here because both
            // buildBusinessParams overloads always fill these keys.
            val callbackBusiness = hashMapOf(
                // 支付追踪 ID 优先取回调携带的值。
                KEY_PAYMENT_TRACE_ID to (callbackInfo.paymentTraceId?.let { norm(it) } ?: business.getValue(KEY_PAYMENT_TRACE_ID)),
                // 支付信息优先取本次回调携带的值，未携带时回退到 business。
                KEY_IS_SUB to (callbackInfo.isSub?.let { if (it) "1" else "0" }
                        ?: business.getValue(KEY_IS_SUB)),
                KEY_PRODUCT_ID to norm(callbackInfo.productId).ifEmpty { business.getValue(KEY_PRODUCT_ID) },
                KEY_BONUS_NAME to (callbackInfo.bonusName?.let { norm(it) } ?: business.getValue(KEY_BONUS_NAME)),
                KEY_BONUS_QUANTITY to (callbackInfo.bonusQuantity?.let { norm(it) } ?: business.getValue(KEY_BONUS_QUANTITY)),
                KEY_QUANTITY to norm(callbackInfo.quantity).ifEmpty { PROCESS_QUANTITY },
                KEY_ORIGINAL_PRODUCT_PRICE to norm(callbackInfo.originalProductPrice),
                KEY_CURRENCY to norm(callbackInfo.currency),
                KEY_PAY_TYPE to norm(payType),
                KEY_RESULT_TYPE to resultType,
                KEY_RESULT_STATE to norm(callbackInfo.resultState),
                KEY_ERROR_SUB_CODE to norm(callbackInfo.errorSubCode),
                KEY_ERROR_MESSAGE to norm(callbackInfo.errorMessage).take(MAX_ERROR_MESSAGE_LEN),
                KEY_ORDER_ID to norm(callbackInfo.orderId),
                KEY_EVENT_TS_MS to callbackInfo.eventTsMs.toString(),
            )
            // 仅非成功结果上报 error_code。
            if (resultType != "payment_success") {
                // For payment_success, error_code is left out of the map entirely rather than sent
                // empty.
                callbackBusiness[KEY_ERROR_CODE] = norm(callbackInfo.errorCode)
            }
            // Common params are merged last here, so on a key clash they overwrite callback
            // fields. upload does the opposite and lets extras win.
            callbackBusiness.putAll(buildCommonParams())
            logReporter.uploadLogSDKInternal(EVENT_CALLBACK, callbackBusiness)
            LLog.d(TAG, "report $EVENT_CALLBACK $resultType")
        }
    }

    // ──────────────────────────── 字段键名 ────────────────────────────

    /** 支付追踪 ID。 */
    const val KEY_PAYMENT_TRACE_ID = "payment_trace_id"
    /** 是否强制使用 iap：1 / 0。 */
    const val KEY_FORCE_IAP = "force_iap"
    /** 支付偏好，缺省为 native。 */
    const val KEY_PAYMENT_PREFERENCE = "payment_preference"
    /** 是否订阅：1 / 0。 */
    const val KEY_IS_SUB = "is_sub"
    /** 商品 ID。 */
    const val KEY_PRODUCT_ID = "product_id"
    /** 购买数量：默认 1。 */
    const val KEY_QUANTITY = "quantity"
    /** 附加信息（原样上报）。 */
    const val KEY_EXT = "ext"
    /** bonus 数量 / 名称。 */
    const val KEY_BONUS_QUANTITY = "bonus_quantity"
    const val KEY_BONUS_NAME = "bonus_name"

    /** 事件行为：过程埋点 action_type / 回调 result_type。 */
    const val KEY_ACTION_TYPE = "action_type"
    const val KEY_RESULT_TYPE = "result_type"
    /** 结果状态。 */
    const val KEY_RESULT_STATE = "result_state"
    /** 错误码。 */
    const val KEY_ERROR_CODE = "error_code"
    /** 支付类型，仅回调埋点上报。 */
    const val KEY_PAY_TYPE = "pay_type"

    /**
     * 事件触发时间戳（ms）。
     */
    const val KEY_EVENT_TS_MS = "event_ts_ms"

    /** 错误子码。 */
    const val KEY_ERROR_SUB_CODE = "error_sub_code"
    /** 错误信息：上报时截断至 [MAX_ERROR_MESSAGE_LEN] 个字符。 */
    const val KEY_ERROR_MESSAGE = "error_message"
    const val KEY_ORDER_ID = "order_id"

    /** 商品原价 / 货币。 */
    const val KEY_ORIGINAL_PRODUCT_PRICE = "original_product_price"
    const val KEY_CURRENCY = "currency"
    /** 决策模式 / 决策 URL。 */
    const val KEY_DECISION_MODE = "decision_mode"
    const val KEY_URL = "url"
    /** 支付页拉起类型。 */
    const val KEY_LAUNCH_TYPE = "launch_type"

    /** ctx 字段键名。 */
    const val CTX_FORCE_IAP = "force_iap"
    /**
     * These ctx key strings equal their KEY_ counterparts, so a map built with either set carries
     * the same field names.
     */
    const val CTX_PAYMENT_PREFERENCE = "payment_preference"
    const val CTX_BONUS_QUANTITY = "bonus_quantity"
    const val CTX_BONUS_NAME = "bonus_name"
    const val CTX_LAUNCH_TYPE = "launch_type"

    /** 结果：success / fail。 */
    const val KEY_ACTION_RESULT = "action_result"
}

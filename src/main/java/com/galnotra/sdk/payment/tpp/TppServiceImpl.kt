/*
 * Routes payment, scan-to-pay and order-status requests to payment strategies and handlers, and
 * returns their results by call id. Each payment, scan or status request creates a call in one of
 * three CallbackRegistry instances and passes the call id as a string in a parameter map. A
 * listener, a handler callback or scanOrderObserver later completes that call from the id. doApply
 * checks login and age before dispatching to goCharge or goScanCharge, and its errors must go to
 * the registry that created the call. The last pay type is saved under last_pay_type and read back
 * by getAvailablePayTypes, while agreement and preset-data calls are delegated unchanged.
 */
package com.galnotra.sdk.payment.tpp

import android.app.Activity
import android.text.TextUtils
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.handler.HandlerFactory
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy
import com.galnotra.sdk.common.constant.ErrorConstants
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.SPUtil
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.CallbackRegistry
import com.galnotra.sdk.core.async.EmptyTask
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.ValueHolderTask
import com.galnotra.sdk.core.async.cancellableTask
import com.galnotra.sdk.core.async.onMainThread
import com.galnotra.sdk.payment.PaymentPluginManager
import com.galnotra.sdk.payment.prsetdata.PresetDataService
import com.galnotra.sdk.payment.prsetdata.PresetDataServiceImpl
import com.galnotra.sdk.payment.tpp.internal.handler.PayOrderStatusHandler
import com.galnotra.sdk.payment.tpp.internal.handler.PayPreScanHandler
import com.galnotra.sdk.payment.tpp.internal.handler.PayPreScanListener
import com.galnotra.sdk.payment.tpp.internal.observer.PayOrderStatusObserver
import org.json.JSONArray
import org.json.JSONObject

object TppServiceImpl: TppService, AgreementPay, PresetDataService {
    private val agreementPayImpl = AgreementPayImpl
    private val presetDataServiceImpl = PresetDataServiceImpl()

    internal const val tag: String = "TppServiceImpl"
    /**
     * Saved as the last pay type when an order-status query reports status 1 or 2; it starts as
     * TYPE_NONE's value.
     */
    internal var mCurrentPayType: String = PayType.TYPE_NONE.payType.toString()
    /**
     * Calls created by requestPayAsync, completed by ThirdPayListener, goCharge or doApply.
     */
    internal val tppCallbackRegistry: CallbackRegistry<TppPayResult, Unit> = CallbackRegistry()
    /**
     * Calls created by requestScanToPayOrderAsync, completed by goScanCharge's listener or
     * doApply.
     */
    internal val scanCallbackRegistry: CallbackRegistry<TppScanToPayOrder, Unit> = CallbackRegistry()

    /**
     * Calls created by queryOrderStatusAsync; in this object only scanOrderObserver completes
     * them, with the order status integer.
     */
    private val scanOrderCallbackRegistry: CallbackRegistry<Int, Unit> = CallbackRegistry()
    /**
     * Receives order-status responses. The request attributes carry call_id back, and each
     * response entry is matched against their serials value.
     */
    private val scanOrderObserver: PayOrderStatusObserver = object : PayOrderStatusObserver() {
        override fun onSuccess(requestAttrs: Map<String, String>?, data: JSONObject?) {
            data?.let {
                try {
                    // The list arrives as a JSON string and is parsed into an array. A missing
                    // list yields an empty string, which JSONArray rejects, so the call fails with
                    // 50000004 in the catch below.
                    val list = it.optString("list")
                    list?.let {
                        val array = JSONArray(list)
                        val size = array.length()
                        for (i in 0 until size) {
                            val jsonObject = array.getJSONObject(i)
                            // Each matching entry completes the call, and a non-matching entry is
                            // only logged, so if no entry matches, no result is delivered for this
                            // call.
                            if (requestAttrs?.get("serials") != null
                                    && requestAttrs["serials"] == jsonObject.optString("out_trade_no")) {
                                val status = jsonObject.optInt("status")
                                // Status 1 or 2 saves mCurrentPayType as the last used pay type
                                // before the status is delivered; any other status is still passed
                                // to the caller.
                                if (status == 1 || status == 2) {
                                    recordPay(mCurrentPayType)
                                }

                                scanOrderCallbackRegistry.callSuccess(requestAttrs["call_id"]?.toLongOrNull(), status)
                                LLog.reportTraceDebugLog(
                                        tag,
                                        "scanOrderObserver status = $status"
                                )
                            } else {
                                LLog.re(tag, "scan orderId is not match")
                            }
                        }
                    }

                } catch (e: Exception) {
                    LLog.re(
                            "queryOrderStatusAsync",
                            "exception = $e"
                    )

                    scanOrderCallbackRegistry.callError(requestAttrs?.get("call_id")?.toLongOrNull(), 50000004, "", Unit)
                }
            }
        }

        // Handler-level failures pass their own error code to the caller unchanged.
        override fun onFail(requestAttrs: Map<String, String>?, errCode: Int) {
            scanOrderCallbackRegistry.callError(requestAttrs?.get("call_id")?.toLongOrNull(), errCode, "", Unit)
        }
    }

    override fun getAvailablePayTypes(): List<PayType> {
        val list = mutableListOf<PayType>()
        // When virtual pay is available it is the only type returned, whatever the configured
        // order.
        if (checkPayValid(PayType.TYPE_VIRTUAL)) {
            list.add(PayType.TYPE_VIRTUAL)
            return list
        }

        val orders = SDKConfig.getConfigParams().payOrderList
        // Without a configured order, each valid channel adds its fixed group of types, and the
        // result is sorted by PayType's natural order.
        if (orders.isNullOrEmpty()) {
            if (checkPayValid(PayType.TYPE_ALI)) {
                list.add(PayType.TYPE_ALI)
                list.add(PayType.TYPE_ALI_ACL)
                list.add(PayType.TYPE_ALI_SCAN)
            }

            if (checkPayValid(PayType.TYPE_WECHAT)) {
                list.add(PayType.TYPE_WECHAT)
                list.add(PayType.TYPE_WECHAT_SCAN)
            }

            return list.sorted()
        }

        val channelMap: Map<String, PayType> = mapOf(
                "Ali" to PayType.TYPE_ALI,
                "Wechat" to PayType.TYPE_WECHAT,
                "Huabei" to PayType.TYPE_ALI_ACL,
                "WechatScan" to PayType.TYPE_WECHAT_SCAN,
                "AliScan" to PayType.TYPE_ALI_SCAN
        )
        // Entries are applied in configured order, unknown names are skipped, and addIfValid
        // prevents duplicates. Example: order [JustUsed, Ali, Wechat] with last_pay_type Wechat
        // first places Wechat, then adds Ali and skips Wechat, giving [Wechat, Ali].
        for (payOrder in SDKConfig.getConfigParams().payOrderList) {
            // JustUsed moves the saved type to the end of the list built so far. With [Ali,
            // Wechat, JustUsed] and last type Ali, the result is [Wechat, Ali].
            if (payOrder == "JustUsed") {
                // Move the most recently used pay type to the current position
                val type = PayType.parseValue(SPUtil.getString(
                        "last_pay_type",
                        PayType.TYPE_NONE.payType.toString()
                ))

                if (checkPayValid(type)) {
                    if (list.contains(type)) {
                        list.remove(type)
                    }

                    // checkPayValid returns false for null, so type is non-null here.
                    list.add(type!!)
                }
            } else {
                channelMap[payOrder]?.let {
                    addIfValid(list, it)
                }
            }
        }

        return list
    }

    override fun requestPayAsync(activity: Activity?, request: TppPaymentRequest?, callback: ResultCallback<TppPayResult, Unit>?): Task {
        // Results are posted through the main-thread wrapper held by the task. The registry call
        // reads task.value when it completes and delivers nothing if that value is null by then.
        val wrappedCallback = callback?.onMainThread()
        val task = ValueHolderTask(wrappedCallback)
        try {
            if (activity != null && request != null && wrappedCallback != null) {
                LLog.reportTraceDebugLog(tag, "value = ${request.value}, name = ${request.name}, desc = ${request.desc}, type = ${request.type}, ext = ${request.ext}, goodsId = ${request.goodsId}")
                val call = tppCallbackRegistry.newCall { task.value?.onComplete(it) }
                doApply(activity, call.callId.toString(), request)
            } else {
                LLog.e(tag, "request or activity or callback is null")
                // Missing inputs fail at once with 50000006 through the unwrapped callback, so it
                // runs on the calling thread.
                callback?.onComplete(CallResult.Error(50000006, "", Unit))
            }
        } catch (e: Exception) {
            // Exceptions are only logged; the caller still receives the task but gets no result
            // from this path.
            LLog.re(tag, "requestPayAsync : ${e}")
        }
        return task
    }

    override fun requestScanToPayOrderAsync(activity: Activity?, request: TppPaymentRequest?, callback: ResultCallback<TppScanToPayOrder, Unit>?): Task {
        try {
            val wrappedCallback = callback?.onMainThread()
            return if (request != null && wrappedCallback != null && activity != null) {
                LLog.reportTraceDebugLog(tag, "value = ${request.value}, type = ${request.type}, ext = ${request.ext}")
                // Unlike requestPayAsync, the wrapped callback is registered directly, and the
                // returned task cancels the registry call.
                val call = scanCallbackRegistry.newCall(wrappedCallback)
                doApply(activity, call.callId.toString(), request)

                return cancellableTask { call.cancel() }
            } else {
                LLog.e(tag, "request is null")
                wrappedCallback?.onComplete(CallResult.Error(50000006, "", Unit))
                EmptyTask
            }
        } catch (e: Exception) {
            LLog.re(tag, "requestScanToPayOrderAsync : ${e}")
            return EmptyTask
        }
    }

    override fun queryOrderStatusAsync(orderNo: String?, callback: ResultCallback<Int, Unit>?): Task {
        val wrappedCallback = callback?.onMainThread()
        val task = ValueHolderTask(wrappedCallback)

        try {
            // With no callback, nothing is sent and the returned task holds null.
            if (wrappedCallback == null) {
                LLog.e(tag, "callback is null")
            } else {
                LLog.reportTraceDebugLog(
                        tag,
                        "orderNo = $orderNo"
                )
                val call = scanOrderCallbackRegistry.newCall { task.value?.onComplete(it) }
                val map = HashMap<String, String>()
                // call_id travels in the request attributes so scanOrderObserver can find this
                // call when the status response arrives.
                map["call_id"] = call.callId.toString()
                HandlerFactory.get(PayOrderStatusHandler::class.java)
                        .sendPayOrderStatus(orderNo, map)
            }
        } catch (e: Exception) {
            LLog.re(tag, "queryOrderStatusAsync: ${e}")
        }

        return task
    }

    override fun cancelAgreementPaySignAsync(callback: ResultCallback<Unit, Unit>?): Task {
        return agreementPayImpl.cancelAgreementPaySignAsync(callback)
    }

    override fun isAgreementPaySupported(payType: PayType): Boolean {
        return agreementPayImpl.isAgreementPaySupported(payType)
    }

    override fun presetReqParams(map: Map<String, String>?) {
        presetDataServiceImpl.presetReqParams(map)
    }

    override fun queryAgreementPaySignStatusAsync(callback: ResultCallback<TppPaymentAgreementResult, Unit>?): Task {
        return agreementPayImpl.queryAgreementPaySignStatusAsync(callback)
    }

    override fun requestAgreementPaySignAsync(activity: Activity?, callback: ResultCallback<Unit, Unit>?): Task {
        return agreementPayImpl.requestAgreementPaySignAsync(activity, callback)
    }

    /**
     * If there is no listener, the method returns without reporting to the caller. With no strategy
     * for the type, the call gets 50000005.
     */
    private fun goCharge(activity: Activity, callId: String, request: TppPaymentRequest, listener: BasePayStrategy.PayListener?) {
        if (listener == null) {
            return
        }

        try {
            val map = initPayInfo(request)
            // ThirdPayListener looks up these same keys in the info it receives, to complete the
            // call and record the pay type.
            map["call_id"] = callId
            map["call_pay_type"] = request.type.payType.toString()
            val strategy = PaymentPluginManager.getInstance().getPayStrategy(
                    activity,
                    request.type,
                    listener
            ) ?: return tppCallbackRegistry.callError(callId.toLongOrNull(), 50000005, "", Unit)
            strategy.setInitInfo(map)
            strategy.pay()
        } catch (e: Exception) {
            LLog.re(tag, "goCharge: ${e}")
        }
    }

    private fun goScanCharge(callId: String?, request: TppPaymentRequest) {
        // Without a call id there is nowhere to report a result, so the request is dropped.
        val id = callId ?: return

        try {
            HandlerFactory.get(PayPreScanHandler::class.java)
                    .preCreateScan(request, mapOf(), object : PayPreScanListener {
                        override fun onSuccess(order: TppScanToPayOrder) {
                            scanCallbackRegistry.callSuccess(id.toLongOrNull(), order)
                        }

                        override fun onFail(errCode: Int) {
                            scanCallbackRegistry.callError(id.toLongOrNull(), errCode, "", Unit)
                        }
                    })
        } catch (e: Exception) {
            LLog.re(tag, "goScanCharge : ${e}")
        }
    }

    private fun doApply(activity: Activity, callId: String?, request: TppPaymentRequest?) {
        if (request == null || callId == null) {
            return
        }

        try {
            // A missing AccountService and a missing current user both fail with
            // ERR_LOGIN_STATE_INVALID.
            val accountService: AccountService? = ServiceManager.getInstance().get(AccountService::class.java)
            val currUser = accountService?.getCurrentUser()
            if (currUser == null) {
                // Scan types were registered in scanCallbackRegistry, so their errors go there;
                // all other types go to tppCallbackRegistry.
                if (request.type == PayType.TYPE_WECHAT_SCAN || request.type == PayType.TYPE_ALI_SCAN) {
                    scanCallbackRegistry.callError(callId.toLongOrNull(), ErrorConstants.ERR_LOGIN_STATE_INVALID, "", Unit)
                } else {
                    tppCallbackRegistry.callError(callId.toLongOrNull(), ErrorConstants.ERR_LOGIN_STATE_INVALID, "", Unit)
                }
                return
            }
            // Identified users at age level 1 are not allowed to pay
            if (currUser.userInfo.isIdentified && !currUser.userInfo.isAbusePrevented
                    && currUser.userInfo.getAgeLevel() == 1) {
                if (request.type == PayType.TYPE_WECHAT_SCAN || request.type == PayType.TYPE_ALI_SCAN) {
                    scanCallbackRegistry.callError(callId.toLongOrNull(), 50000007, "check_charge_limit_under_eight)", Unit)
                } else {
                    tppCallbackRegistry.callError(callId.toLongOrNull(), 50000007, "check_charge_limit_under_eight", Unit)
                }

                return
            }

            // Only WECHAT_SCAN and ALI_SCAN take the pre-scan path; every other type goes through
            // a strategy with a ThirdPayListener bound to this request.
            if (request.type == PayType.TYPE_WECHAT_SCAN || request.type == PayType.TYPE_ALI_SCAN) {
                goScanCharge(callId, request)
            } else {
                goCharge(activity, callId, request, ThirdPayListener(request))
            }
        } catch (e: Exception) {
            LLog.re(tag, "doApply: ${e}")
        }
    }

    private fun initPayInfo(request: TppPaymentRequest): HashMap<String, String?> {
        // Values may be null, because name, desc, currency, ext and notifyArea are copied as
        // given.
        val map = HashMap<String, String?>()

        map["pay_type"] = request.type.payType.toString()
        map["pay_value"] = request.value.toString()
        map["pay_name"] = request.name
        map["pay_desc"] = request.desc
        map["pay_currency"] = request.currency
        map["context"] = request.ext
        map["notify_area"] = request.notifyArea

        // goods_id and open_goods_id are added together, and only when goodsId is neither null nor
        // empty.
        if (TextUtils.isEmpty(request.goodsId).not()) {
            map["goods_id"] = request.goodsId
            map["open_goods_id"] = request.goodsId
        }

        // Always sent; it stays 20000 unless the caller changed maxAgreementPrice.
        map["max_agreement_price"] = request.maxAgreementPrice.toString()

        // product_id is omitted when it is null or blank, such as "  ".
        request.productId?.takeIf { it.isNotBlank() }?.let { map["product_id"] = it }

        return map
    }

    init {
        // Runs when the object is first initialised, so the observer is registered before any
        // query from this object is sent.
        Observables.getInternal().addObserver(scanOrderObserver)
    }

    internal fun recordPay(type: String) {
        // The stored string is read back by getAvailablePayTypes through PayType.parseValue.
        SPUtil.put("last_pay_type", type)
    }

    private fun addIfValid(list: MutableList<PayType>, type: PayType) {
        // Duplicates are skipped, so a type already placed by JustUsed or an earlier entry keeps
        // its position.
        if (checkPayValid(type) && list.contains(type).not()) {
            list.add(type)
        }
    }

    private fun checkPayValid(payType: PayType?): Boolean {
        if (payType == null) {
            return false
        }

        // A type counts as available only when both the payment plugin and its module report it
        // valid.
        return PaymentPluginManager.getInstance().isPayValid(payType)
                && PaymentPluginManager.getInstance().isModuleValid(payType)
    }
}

/*
 * Declares the third-party pay service, which also carries agreement pay and the preset request
 * params.
 */
package com.galnotra.sdk.payment.tpp

import android.app.Activity
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.payment.prsetdata.PresetDataService

/**
 * Third-party pay (Alipay, WeChat, vendor channels): pay, scan-to-pay orders and their status,
 * and agreement pay.
 */
interface TppService : AgreementPay, PresetDataService {

    fun getAvailablePayTypes(): List<PayType>

    fun requestPayAsync(activity: Activity?, request: TppPaymentRequest?, callback: ResultCallback<TppPayResult, Unit>?): Task

    /**
     * Returns a QR code order instead of paying in place. The order number can then be given to
     * queryOrderStatusAsync.
     */
    fun requestScanToPayOrderAsync(activity: Activity?, request: TppPaymentRequest?, callback: ResultCallback<TppScanToPayOrder, Unit>?): Task

    /**
     * The order status comes back as an Int.
     */
    fun queryOrderStatusAsync(orderNo: String?, callback: ResultCallback<Int, Unit>?): Task
}

package com.galnotra.sdk.account.ui

import android.content.Context
import android.os.SystemClock
import com.galnotra.sdk.account.interfaces.account.ISendCode
import com.galnotra.sdk.account.interfaces.account.SendCodeResult
import com.galnotra.sdk.account.sendCode
import com.galnotra.sdk.account.sendCodeByUid
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType
import com.galnotra.sdk.common.error.CommonErrorHelper
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.core.async.GeneralException
import java.util.concurrent.CancellationException

/** Seconds before the same code can be sent again. */
internal const val SEND_CODE_INTERVAL_SEC = 60

private class SentCode(val result: SendCodeResult, val sentAt: Long)

/** The last successful send per recipient, type and scene. */
private val sentCodes = mutableMapOf<String, SentCode>()

/**
 * Sends a verification code, unless one went to the same recipient for the same type and scene
 * less than [SEND_CODE_INTERVAL_SEC] ago: then that send is reused with the seconds left, so
 * reopening the code dialog does not send again.
 */
suspend fun sendCodeWithCache(
    service: ISendCode,
    account: String,
    type: SendCodeType,
    scene: SendCodeScene,
): SendCodeStatus = cachedSend("$type|$scene|$account") { service.sendCode(account, type, scene) }

/** The same for a code sent to the phone of the account [appUid] of game [appId]. */
suspend fun ISendCode.sendCodeWithCache(
    appId: String,
    appUid: String,
    type: SendCodeType,
    scene: SendCodeScene,
): SendCodeStatus = cachedSend("$type|$scene|$appId/$appUid") { sendCodeByUid(appId, appUid, type, scene) }

private suspend fun cachedSend(key: String, send: suspend () -> SendCodeResult): SendCodeStatus {
    val now = SystemClock.elapsedRealtime()
    sentCodes[key]?.let { sent ->
        val left = SEND_CODE_INTERVAL_SEC - ((now - sent.sentAt) / 1000).toInt()
        if (left > 0) return SendCodeStatus.Success(sent.result, left)
    }
    return try {
        val result = send()
        sentCodes[key] = SentCode(result, now)
        SendCodeStatus.Success(result, SEND_CODE_INTERVAL_SEC)
    } catch (e: CancellationException) {
        throw e
    } catch (e: GeneralException) {
        SendCodeStatus.ResultError(SendCodeStatus.ResultError.Result(e.errCode, e.errMsg))
    } catch (e: Exception) {
        SendCodeStatus.Failure
    }
}

/**
 * Shows [message] in an alert with a confirm button. [ignoreLimitCountDown]: the caller ends its
 * send-limit countdown itself; this alert starts none either way.
 */
internal fun Context.showAlert(message: CharSequence, ignoreLimitCountDown: Boolean = false) {
    Alert.Builder(this)
        .setMessage(message)
        .setConfirmButton()
        .show()
}

/**
 * For a request that failed without a server answer: without a network the alert says so,
 * otherwise it shows the unknown-error text; its confirm button runs [retry].
 */
internal fun Context.checkNetworkOrAlertUnknownError(retry: () -> Unit) {
    val connected = DeviceUtils.getNetworkInfo(this)?.isConnected == true
    Alert.Builder(this)
        .setMessage(
            if (connected) CommonErrorHelper.getUnknownErrorTips(this, -1)
            else getString(R.string.lilith_sdk_abroad_err_network)
        )
        .setPositiveButton(R.string.lilith_sdk_retry) { _, _ -> retry() }
        .setCancelButton()
        .show()
}

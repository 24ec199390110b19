package com.galnotra.sdk.account.ui.login

import android.os.Bundle
import com.galnotra.sdk.account.ui.h5HostPageUrl
import com.galnotra.sdk.base.web.FullScreenWebActivity
import com.galnotra.sdk.base.web.WebViewParams
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.getCallback
import com.galnotra.sdk.core.async.putCallback
import com.galnotra.sdk.webkit.bridge.JSBridgeFunc

/**
 * The QR code login page on the H5 host (started by AccountNavigator.showQRCodeLogin). The page
 * hands the scanned login back through the "QRCodeLoginSucc" bridge call; the intent's callback
 * gets it as a [QRCodeResult], or an error once the page closes without one.
 */
class QRCodeLoginActivity : FullScreenWebActivity() {

    private val callback by lazy { intent.getCallback() }
    private var delivered = false

    override fun overrideLaunchParams(params: WebViewParams): WebViewParams {
        if (params.url.isNotBlank()) return params
        val url = h5HostPageUrl("/qrcodeLogin") ?: return params
        return WebViewParams(url).apply { isShowHeader = false }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        callback
        super.onCreate(savedInstanceState)
        injectJSMethod("QRCodeLoginSucc", JSBridgeFunc { _, params, _ ->
            LLog.d(TAG, "QRCodeLoginSucc: $params")
            val result = params.optJSONObject("result") ?: params
            val code = result.optInt("code", -1)
            if (code != 0) {
                deliver(CallResult.Error(code, params.optString("msg"), Unit))
            } else {
                val data = result.optJSONObject("data") ?: result
                deliver(
                    CallResult.Success(
                        QRCodeResult(
                            data.optString("device_token"),
                            data.optLong("app_id"),
                            data.optLong("app_uid"),
                            data.optBoolean("remember_token", true),
                        )
                    )
                )
            }
            finish()
        })
    }

    private fun deliver(result: CallResult<QRCodeResult, Unit>) {
        if (delivered) return
        delivered = true
        callback?.onComplete(result)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Recreation for a configuration change is not a cancel: the callback is put back for the
        // recreated page.
        if (isChangingConfigurations) {
            intent.putCallback(callback)
            return
        }
        deliver(CallResult.Error(-1, "cancel", Unit))
    }

    companion object {
        private const val TAG = "QRCodeLoginActivity"
    }
}

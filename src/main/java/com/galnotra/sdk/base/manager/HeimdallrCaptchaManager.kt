/*
 * Shows a captcha dialog for a URL and turns its JSON verdict into success or failure callbacks.
 * captcha checks the URL, builds the dialog, sets up key and joystick focus navigation and then
 * shows it. captchaInternal wraps captcha for login, logs a trace event for each outcome and
 * merges both outcomes into a single result.
 */
package com.galnotra.sdk.base.manager

import android.content.Context
import com.galnotra.sdk.base.ui.DirectionalInputTracker
import com.galnotra.sdk.base.ui.FocusNavHelper
import com.galnotra.sdk.base.ui.KeyPressTracker
import com.galnotra.sdk.common.util.LLog
import com.tencent.captchasdk.CaptchaDialog
import com.tencent.captchasdk.param.HeimdallrCaptchaParams

object HeimdallrCaptchaManager {
    private const val TAG = "HeimdallrCaptchaManager"

    interface HeimCaptchaCallback {
        /**
         * 成功回调接口
         * @param captchaId 验证id
         */
        fun onSuccess(captchaId: String)
        /**
         * 错误回调接口
         * @param errCode 错误码
         */
        fun onFail(errCode: Int)
    }


    interface HeimCaptchaInternalCallback {
        fun onResult(captchaId: String)
    }

    fun captchaInternal(context: Context, url: String?, callback: HeimCaptchaInternalCallback) {
        captcha(context, url, object : HeimCaptchaCallback {
            override fun onSuccess(captchaId: String) {
                LLog.reportTraceLog("login_captcha_success", "login", "$context, captcha_id=$captchaId, url=$url")
                callback.onResult(captchaId)
            }

            override fun onFail(errCode: Int) {
                LLog.reportTraceLog("login_captcha_error", "login", "errCode=$errCode, context=$context, url=$url")
                // Failure reaches the caller only as an empty captchaId, so callers must test for
                // blank instead of expecting an error code.
                callback.onResult("")
            }
        })
    }

    /**
     * 验证码弹窗
     *
     * @param context          上下文
     * @param url              验证地址
     * @param heimCaptchaCallback 回调
     */
    fun captcha(context: Context, url: String?, heimCaptchaCallback: HeimCaptchaCallback) {
        // A null, empty or whitespace-only URL fails at once with a fixed code, and no dialog is
        // created.
        if (url.isNullOrBlank()) { // 参数检查
            heimCaptchaCallback.onFail(10990102)
            return
        }
        LLog.d(TAG, "captcha $url")
        val captchaDialog = CaptchaDialog(
            context,  // 上下文
            HeimdallrCaptchaParams(url)
        ) { json ->
            LLog.d(TAG, "onVerifyCallback: $json")
            // A missing errorCode reads as -1, which falls to the else branch and is reported as a
            // failure with code -1.
            val errorCode = json.optInt("errorCode", -1)
            when (errorCode) {
                0 -> {
                    val captchaId = json.optString("captcha_id", "")
                    LLog.reportTraceLog("click_captcha_complete", "captcha", "json_object=$json")
                    // A zero errorCode with a blank or absent captcha_id is still reported as a
                    // failure, with its own code.
                    if (captchaId.isNotBlank()) { // 取值校验
                        heimCaptchaCallback.onSuccess(captchaId)
                    } else {
                        heimCaptchaCallback.onFail(10990108)
                    }
                }

                10990106 -> heimCaptchaCallback.onFail(errorCode)
                else -> heimCaptchaCallback.onFail(errorCode)
            }
        }
        // Neither the back key nor a touch outside the dialog dismisses it.
        captchaDialog.setCancelable(false)
        captchaDialog.setCanceledOnTouchOutside(false)
        
        // 按键导航
        val keyPressTracker = KeyPressTracker()
        // Each dialog gets its own KeyPressTracker, which all of that dialog's key events share.
        captchaDialog.setOnKeyListener { _, keyCode, event ->
            FocusNavHelper.handleDialogKey(captchaDialog, keyPressTracker, keyCode, event, false)
        }
        captchaDialog.show()
        
        // 摇杆运动事件
        val directionalTracker = DirectionalInputTracker()
        // If the window or its decor view is null, no joystick listener is attached and only key
        // navigation works.
        captchaDialog.window?.decorView?.setOnGenericMotionListener { v, event ->
            FocusNavHelper.handleJoystickMotion(event, v, directionalTracker)
        }
    }
}

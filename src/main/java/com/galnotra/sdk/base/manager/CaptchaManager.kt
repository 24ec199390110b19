package com.galnotra.sdk.base.manager

import android.app.Activity
import com.galnotra.sdk.core.async.GeneralException
import com.tencent.captchasdk.CaptchaDialog
import com.tencent.captchasdk.param.TencentCaptchaParams
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Shows the captcha that a server refusal asks for and returns the fields that prove it solved:
 * captcha_id for a Heimdallr captcha (the refusal names its captcha_url), else captcha_ticket and
 * captcha_randstr for a Tencent one (its captcha_app_id). A failed or cancelled captcha throws.
 */
object CaptchaManager {

    suspend fun showCaptcha(activity: Activity, data: JSONObject?, scene: String): Map<String, String> =
        suspendCancellableCoroutine { cont ->
            val url = data?.optString("captcha_url").orEmpty()
            if (url.isNotEmpty()) {
                HeimdallrCaptchaManager.captcha(activity, url, object : HeimdallrCaptchaManager.HeimCaptchaCallback {
                    override fun onSuccess(captchaId: String) {
                        if (cont.isActive) cont.resume(mapOf("captcha_id" to captchaId, "captcha_scene" to scene))
                    }

                    override fun onFail(errCode: Int) {
                        if (cont.isActive) cont.resumeWithException(GeneralException(errCode, "captcha failed: $errCode"))
                    }
                })
                return@suspendCancellableCoroutine
            }
            val appId = data?.optString("captcha_app_id").orEmpty()
            CaptchaDialog(activity, TencentCaptchaParams(appId, "")) { json ->
                if (!cont.isActive) return@CaptchaDialog
                if (json.optInt("ret", -1) == 0) {
                    cont.resume(
                        mapOf("captcha_ticket" to json.optString("ticket"), "captcha_randstr" to json.optString("randstr"),
                            "captcha_scene" to scene)
                    )
                } else {
                    cont.resumeWithException(GeneralException(ERR_CAPTCHA_CANCEL, "captcha failed: $json"))
                }
            }.show()
        }

    private const val ERR_CAPTCHA_CANCEL = 10990106
}

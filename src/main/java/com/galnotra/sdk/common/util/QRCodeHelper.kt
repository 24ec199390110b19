/*
 * Fetches a share link for the configured app id from the GM server, and can turn it into a QR
 * code image saved on the device. The HTTPS request is posted to the SDK's HTTP thread and
 * answered through an HttpRequestListener that parses the JSON response. Every outcome, including
 * a missing app id, a null or malformed response and a failed request, ends in one call to
 * sendQRCodeCallback. That call either invokes the given listener or, when none is given, sends an
 * app-scoped broadcast carrying the success flag and the URL or path.
 */
package com.galnotra.sdk.common.util

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.ParkResult
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.network.ProxyCheckRequestListener
import com.galnotra.sdk.common.constant.Constants
import com.galnotra.sdk.common.constant.ServerConstants

import kotlin.jvm.JvmStatic

import org.json.JSONArray
import org.json.JSONException

object QRCodeHelper {

    private const val FILE_GENERATE_SHARE_QRCODE: String = "/sharelink"

    interface OnShareLinkGainListener {
        fun onShareLinkGainCallback(result: ParkResult<String>)
    }

    /**
     * 请求分享链接，可选生成二维码并保存到本地
     * 结果通过回调或广播返回
     */
    @JvmStatic
    fun generateQRCode(
        context: Context, width: Int,
        height: Int,
        isSaveLocal: Boolean,
        onShareLinkGainListener: OnShareLinkGainListener?
    ) {
        val appId = SDKRuntime.getInstance().configParmsInfo.appId
        // With no appId failure is reported and this returns.
        if (TextUtils.isEmpty(appId)) {
            sendQRCodeCallback(context, false, "", onShareLinkGainListener)
            return
        }

        val params: HashMap<String, String> = HashMap()
        // The app id is the only request parameter, sent as pool_id.
        params["pool_id"] = appId

        val requestListener: HttpsEngine.HttpRequestListener = object : HttpsEngine.HttpRequestListener {
            override fun onSuccess(errCode: Int, response: String?, extra: Bundle?) {
                try {
                    // A null body counts as failure, with an empty path.
                    if (response == null) {
                        sendQRCodeCallback(context, false, "", onShareLinkGainListener)
                        return
                    }
                    val jsonObject: org.json.JSONObject = org.json.JSONObject(response)
                    val msg: String = jsonObject.optString("msg")
                    val jsonArr: JSONArray? = jsonObject.optJSONArray("data")
                    jsonArr?.let { array ->
                        if ("success" == msg && array.length() >= 1) {
                            var shareUrl: String? = array.getString(0)
                            // When saving locally, the URL is replaced by the saved image path; a
                            // null bitmap or a null path leaves shareUrl null and leads to
                            // failure.
                            if (isSaveLocal) {
                                // 保存图片到本地
                                shareUrl = QRCodeUtil.createQRCodeBitmap(
                                    shareUrl,
                                    width,
                                    height
                                )?.let { BitmapUtils.saveBitmapToLocalPath(it, context) }
                            }

                            shareUrl?.let {
                                if (shareUrl!!.isNotEmpty()) {
                                    // Only a non-empty URL or path is reported as success, and the
                                    // early return stops the failure callback below from also
                                    // firing.
                                    sendQRCodeCallback(context, true, shareUrl, onShareLinkGainListener)
                                    return

                                }
                            }
                        }


                    }
                    // Reached when msg is not "success", the data array is missing or empty, or
                    // the result is null or empty.
                    sendQRCodeCallback(context, false, "", onShareLinkGainListener)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    sendQRCodeCallback(context, false, "", onShareLinkGainListener)
                }
            }

            // Transport failures are reported the same way as a bad response, with no error
            // details passed on.
            override fun onFail(errCode: Int, e: Exception, extra: Bundle) {
                sendQRCodeCallback(context, false, "", onShareLinkGainListener)
            }

        }

        // The request is started from the SDK's HTTP thread handler, so generateQRCode returns
        // before any result is known.
        SDKRuntime.getInstance().getThreadManager().getHttpThreadHandler().post(Runnable {
            SDKRuntime.getInstance().getHttpsEngine()
                .getHttpsRequestAsync(
                    ServerConstants.getGMHost(),
                    ServerConstants.getGMPort(),
                    FILE_GENERATE_SHARE_QRCODE,
                    params,
                    null,
                    ProxyCheckRequestListener(
                        requestListener,
                        ServerConstants.getGMPort(),
                        FILE_GENERATE_SHARE_QRCODE,
                        params
                    )
                )
        })
    }

    private fun sendQRCodeCallback(
        context: Context,
        bSuccess: Boolean,
        qrcodeInsidePath: String,
        onShareLinkGainListener: OnShareLinkGainListener?
    ) {
        if (onShareLinkGainListener != null) {
            // The result code is 0 for success and -1 for failure, and the path is empty on
            // failure.
            onShareLinkGainListener.onShareLinkGainCallback(ParkResult("", if (bSuccess) 0 else -1, qrcodeInsidePath))
        } else {
            val intent: Intent = Intent(Constants.BroadcastConstants.getRequiredAction(context))
            // Setting the package limits delivery of the broadcast to receivers in the SDK
            // context's own package.
            intent.setPackage(SDKConfig.getContext()?.packageName)
            // Receivers read the fields "type", "success" and "qrcode_inside_path".
            intent.putExtra("type", Constants.BroadcastConstants.TYPE_GENERATE_QRCODE_CALL)
            intent.putExtra("success", bSuccess)
            intent.putExtra("qrcode_inside_path", qrcodeInsidePath)
            SDKRuntime.getInstance().sendBroadcast(intent)
        }

    }

}

/*
 * Handles the OkHttp answer to the VIP red-point check. Only an HTTP success whose JSON body has
 * "count" and no "error" goes on: first to LilithVip's broadcast, then to every callback in
 * LilithVip.vipRedPointCallbackList. Any other outcome, network failure included, is only logged
 * at debug level.
 */
package com.galnotra.sdk.base.vip

import com.galnotra.sdk.base.manager.ThreadManager
import com.galnotra.sdk.common.util.LLog
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the VIP red-point answer ({"count": gift bags not received}, or {"error": {...}}): the
 * count is broadcast and handed to the registered [VipRedPointCallback]s on the main thread.
 */
internal class CheckVipRedPointCallback : Callback {

    override fun onFailure(call: Call, e: IOException) {
        LLog.d(TAG, "check vip red point failed", e)
    }

    override fun onResponse(call: Call, response: Response) {
        // response.use closes the response on every path. Because use is inline, the returns
        // inside it leave onResponse itself, so a bad answer skips both the broadcast and the
        // callbacks.
        val count = response.use {
            val body = it.body?.string()
            if (!it.isSuccessful || body.isNullOrEmpty()) {
                LLog.d(TAG, "check vip red point: http ${it.code}")
                return
            }
            val json = try {
                JSONObject(body)
            } catch (e: JSONException) {
                LLog.d(TAG, "check vip red point: $body", e)
                return
            }
            if (json.has("error") || !json.has("count")) {
                LLog.d(TAG, "check vip red point: $body")
                return
            }
            // "count" was already checked with has, and a non-numeric value yields 0.
            json.optInt("count")
        }
        LilithVip.sendVipRedPointBroadcast(count)
        // The broadcast goes out on the thread that delivered the response, while the callbacks
        // run later on the UI thread, in list order.
        ThreadManager.getUIHandler().post {
            LilithVip.vipRedPointCallbackList.forEach { it.onSuccess(count) }
        }
    }

    companion object {
        private const val TAG = "CheckVipRedPointCallback"
    }
}

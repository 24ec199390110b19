package com.galnotra.sdk.base.vip

import com.galnotra.sdk.common.util.LLog
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

/**
 * Handles the VIP red point answer: on code 0 the count of unreceived gift bags in data.count is
 * broadcast and handed to every registered [VipRedPointCallback].
 */
internal class CheckVipRedPointCallback : Callback {

    override fun onFailure(call: Call, e: IOException) {
        LLog.d(TAG, "checkVipRedPoint failure", e)
    }

    override fun onResponse(call: Call, response: Response) {
        response.use {
            val json = try {
                JSONObject(it.body?.string().orEmpty())
            } catch (e: Exception) {
                LLog.d(TAG, "checkVipRedPoint bad response", e)
                return
            }
            if (!it.isSuccessful || json.optInt("code", -1) != 0) {
                LLog.d(TAG, "checkVipRedPoint failed: ${it.code} $json")
                return
            }
            val count = json.optJSONObject("data")?.optInt("count", 0) ?: 0
            LilithVip.sendVipRedPointBroadcast(count)
            LilithVip.vipRedPointCallbackList.forEach { callback -> callback.onSuccess(count) }
        }
    }

    private companion object {
        const val TAG = "LilithVip"
    }
}

/*
 * Posts a JSON request to ACCOUNT_INFO_URL with the saved account's uid, token and search type. It
 * turns the reply into an AccountInfo and posts the callback to the main thread.
 */
package com.galnotra.sdk.base.account

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.network.JsonResponse
import com.galnotra.sdk.common.util.LLog
import com.google.gson.Gson

/**
 * Looks up one part of a saved account's info (the part named by the search type) on the SDK
 * server, with the account's own uid and token.
 */
object AccountInfoManager {
    private const val TAG = "AccountInfoManager"

    private const val ACCOUNT_INFO_URL = "/api/park/sdk/account/info"

    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun getAccountInfo(user: AutoLoginUser, type: AccountSearchType, callback: AccountInfoCallback) {
        // A null token is sent as an empty string.
        val params = mapOf(
            "app_uid" to user.appUid.toString(),
            "account_token" to (user.appToken ?: ""),
            "search_type" to type.type,
        )
        HttpsEngine.getInstance().postHttpsJsonRequestAsync(ACCOUNT_INFO_URL, params, null, object : HttpsEngine.HttpRequestListener {
            override fun onSuccess(responseCode: Int, response: String?, extra: Bundle?) {
                val res = JsonResponse.parseData(ACCOUNT_INFO_URL, response)
                // The server's errCode is used when the body parses; otherwise the HTTP response
                // code is used.
                val errCode = res?.errCode ?: responseCode
                val info = try {
                    // Data is parsed only when errCode is 0. A nonzero code gives success false
                    // with that code. A parse error gives success false even though errCode is 0.
                    res?.data?.takeIf { errCode == 0 }?.let { Gson().fromJson(it.toString(), AccountInfo::class.java) }
                } catch (e: Exception) {
                    LLog.e(TAG, "getAccountInfo parse error", e)
                    null
                }
                // Posted through the main-looper handler, so the callback always runs on the main
                // thread.
                mainHandler.post { callback.onResult(info != null, errCode, info) }
            }

            override fun onFail(responseCode: Int, exception: Exception?, extra: Bundle?) {
                LLog.e(TAG, "getAccountInfo failed: $responseCode", exception)
                mainHandler.post { callback.onResult(false, responseCode, null) }
            }
        })
    }
}

/*
 * Turns save, load and delete calls into SDK server requests signed with the current user's uid
 * and token, and relays each outcome to the public observers through finish. saveRecord sends the
 * map as a JSON string, while the other two send no payload. onReceive passes failures on with the
 * server's code, reports saves and deletes with 0, and reports loads with the parsed map. Invalid
 * input or a missing login is reported with its own error code and never reaches the network.
 */
package com.galnotra.sdk.gamekit.gamedata

import android.os.Bundle
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.handler.BaseProtoHandler
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.constant.BroadcastConstants
import com.galnotra.sdk.common.constant.ErrorConstants
import com.galnotra.sdk.common.util.LLog
import org.json.JSONObject

/**
 * The player's custom data kept on the SDK server for the logged-in user: save, load and delete.
 * Each result reaches the game observers (52 save, 53 load with the map, 54 delete); code 0 is
 * success.
 */
object GameUserInfoManager : BaseProtoHandler() {
    private const val TAG = "GameUserInfoManager"

    fun saveRecord(customData: Map<String, String>?) {
        // A null or empty map is refused here, before any login check.
        if (customData.isNullOrEmpty()) {
            finish(BroadcastConstants.TYPE_SAVE_CUSTOM_DATA, ErrorConstants.ERR_CUSTOM_DATA_INVALID_PARAMS, null)
            return
        }
        // JSONObject turns a map such as level to 3 into one JSON object string, sent as the
        // custom-data attribute.
        send(BroadcastConstants.TYPE_SAVE_CUSTOM_DATA, JSONObject(customData).toString())
    }

    fun loadRecord() = send(BroadcastConstants.TYPE_LOAD_CUSTOM_DATA, null)

    fun deleteRecord() = send(BroadcastConstants.TYPE_DELETE_CUSTOM_DATA, null)

    private fun send(cmd: Int, customData: String?) {
        val user = ServiceManager.getInstance().get(AccountService::class.java)?.getCurrentUser()
        // The user must exist, have a positive appUid and have a non-empty token; otherwise the
        // command ends with the login error.
        if (user == null || user.appUid <= 0 || user.appToken.isNullOrEmpty()) {
            finish(cmd, ErrorConstants.ERR_CUSTOM_DATA_INVALID_LOGIN, null)
            return
        }
        val params = HashMap<String, String>()
        params[BroadcastConstants.ATTR_APP_UID] = user.appUid.toString()
        params[BroadcastConstants.ATTR_APP_TOKEN] = user.appToken
        if (customData != null) {
            params[BroadcastConstants.ATTR_CUSTOM_DATA_MAP] = customData
        }
        sendHttpsRequest(cmd, params, null)
    }

    override fun onReceive(
        cmd: Int, requestAttrs: Map<String, String>?, extra: Bundle?,
        isSuccess: Boolean, errCode: Int, data: JSONObject?
    ) {
        if (!isSuccess) {
            LLog.w(TAG, "cmd $cmd failed: $errCode")
            finish(cmd, errCode, null)
            return
        }
        // Save and delete carry no data, so their success reports only code 0.
        if (cmd != BroadcastConstants.TYPE_LOAD_CUSTOM_DATA) {
            finish(cmd, 0, null)
            return
        }
        val map = HashMap<String, String>()
        try {
            // A reply without the map object yields an empty map, still reported as success.
            val saved = data?.optJSONObject(BroadcastConstants.ATTR_CUSTOM_DATA_MAP)
            // Each key of the saved object is copied as a string; any exception here ends the load
            // with the result-exception code and an empty map.
            saved?.keys()?.forEach { map[it] = saved.getString(it) }
        } catch (e: Exception) {
            LLog.w(TAG, "load: bad answer", e)
            finish(cmd, ErrorConstants.ERR_CUSTOM_DATA_SERVER_RESULT_EXCEPTION, HashMap())
            return
        }
        finish(cmd, 0, map)
    }

    /**
     * Load observers always receive a map (empty when there is none); save and delete observers
     * get only the command and code.
     */
    private fun finish(cmd: Int, code: Int, data: Map<String, String>?) {
        if (cmd == BroadcastConstants.TYPE_LOAD_CUSTOM_DATA) {
            Observables.getPublic().notifyCmd(cmd, code, data ?: HashMap<String, String>())
        } else {
            Observables.getPublic().notifyCmd(cmd, code)
        }
    }
}

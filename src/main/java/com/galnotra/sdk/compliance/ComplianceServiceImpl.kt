package com.galnotra.sdk.compliance

import android.os.SystemClock
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.manager.ThreadManager
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.network.JsonResponse
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.constant.BroadcastConstants
import com.galnotra.sdk.common.constant.ErrorConstants
import com.galnotra.sdk.common.util.ExtendParmsEncode
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.compliance.abuse.HeartBeatType
import com.galnotra.sdk.core.async.GeneralException
import com.galnotra.sdk.httpkit.OkHttpDefaults
import com.galnotra.sdk.httpkit.executeAsync
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * The compliance service of this build, over the SDK server (JSON with the common request fields
 * and the user's account_token, answered in the result/data form).
 * - The play-time heartbeat: triggerHeartBeat (at a login that lets the user play, after an
 *   identity) beats at once and then every HEARTBEAT_INTERVAL_MS while the same user is logged in,
 *   telling the server the seconds played since the last beat (online_time, 0 at the first beat of
 *   a session). The answer's type (0, or the broadcast type of a limit: 26 identity asked for, 27
 *   and 28 a child's time-out or forbidden hours, 62 and 63 a session's or a day's play time used
 *   up) and remaining seconds go to the internal observers (the abuse-prevention dialogs), and the
 *   type as a HeartBeatType with whether the heartbeat goes on to the game (public command 13); a
 *   beat that fails is told as a heartbeat error, and the next one still comes.
 * - The identity: the name (encoded) and ID number of the current user; the answer's identity
 *   (is_adult) is kept in the user's info.
 */
internal object ComplianceServiceImpl : ComplianceService {
    private const val TAG = "ComplianceServiceImpl"
    private const val HEARTBEAT_URL = "/api/park/sdk/compliance/heartbeat"
    private const val IDENTITY_URL = "/api/park/sdk/account/identity"

    /** Five minutes, the period of the SDK's other server polls. */
    private const val HEARTBEAT_INTERVAL_MS = 5 * 60 * 1000L

    /** The user whose heartbeat runs, and when the last beat was sent (elapsed realtime). */
    private var beatingUid = 0L
    private var lastBeatAt = 0L
    private val nextBeat = Runnable { beat(false) }

    private val currentUser: User?
        get() = ServiceManager.getInstance().get(AccountService::class.java)?.getCurrentUser()

    override fun triggerHeartBeat() {
        val user = currentUser ?: return
        ThreadManager.getUIHandler().post {
            ThreadManager.getUIHandler().removeCallbacks(nextBeat)
            beatingUid = user.appUid
            beat(true)
        }
    }

    /** Runs on the main thread; ends the heartbeat when its user is no longer the current one. */
    private fun beat(sessionStart: Boolean) {
        val user = currentUser?.takeIf { it.appUid == beatingUid } ?: return
        val now = SystemClock.elapsedRealtime()
        val played = if (sessionStart) 0L else (now - lastBeatAt) / 1000
        lastBeatAt = now
        GlobalScope.launch(Dispatchers.Main) {
            val answer = try {
                post(HEARTBEAT_URL, user, mapOf("online_time" to played))
            } catch (e: Exception) {
                LLog.w(TAG, "heartbeat failed", e)
                Observables.getPublic().notifyCmd(BroadcastConstants.TYPE_ABUSE_PREVENT_HEARTBEAT, false)
                scheduleNextBeat()
                return@launch
            }
            val type = answer.optInt("type")
            val goesOn = answer.optBoolean("heartbeat", true)
            if (type != 0) {
                Observables.getInternal().notifyCmd(type, answer.optInt("remain"))
            }
            Observables.getPublic().notifyCmd(BroadcastConstants.TYPE_ABUSE_PREVENT_HEARTBEAT, true,
                HeartBeatType.fromType(type), goesOn)
            if (goesOn) {
                scheduleNextBeat()
            }
        }
    }

    /** One next beat, also when an earlier beat's answer comes after a restart. */
    private fun scheduleNextBeat() {
        ThreadManager.getUIHandler().removeCallbacks(nextBeat)
        ThreadManager.getUIHandler().postDelayed(nextBeat, HEARTBEAT_INTERVAL_MS)
    }

    override suspend fun submitIdentity(name: String, id: String): User {
        val user = currentUser ?: throw GeneralException(ErrorConstants.ERR_LOGIN_STATE_INVALID, "not logged in")
        val identity = post(IDENTITY_URL, user,
            mapOf("real_name" to ExtendParmsEncode.getEnCodeNumber(SDKConfig.context, name), "id_card" to id))
        user.userInfo.isIdentified = true
        user.userInfo.identifyName = name
        user.userInfo.isAbusePrevented = identity.optBoolean("is_adult")
        UserManager.getInstance().setCurrentUser(user)
        return user
    }

    /** The answer's data of [path] for [user], or a GeneralException with its code. */
    private suspend fun post(path: String, user: User, fields: Map<String, Any>): JSONObject {
        val body = JSONObject(HttpsEngine.getInstance().requestParamsWrapper.commonParams)
        body.put("account_token", user.appToken)
        fields.forEach { (key, value) -> body.put(key, value) }
        val request = Request.Builder()
            .url(SDKConfig.configParams.sdkHostList[0].toHttpUrl().resolve(path).toString())
            .post(body.toString().toRequestBody("application/json".toMediaTypeOrNull()))
            .build()
        OkHttpDefaults.sdkServerClient().newCall(request).executeAsync().use { response ->
            val answer = JsonResponse.parseData(path, response.body?.string())
            if (!response.isSuccessful || answer == null) {
                throw GeneralException(response.code, response.message)
            }
            if (answer.errCode != 0) {
                throw GeneralException(answer.errCode, answer.errMsg ?: "")
            }
            return answer.data ?: JSONObject()
        }
    }
}

/*
 * Keeps device and attribution identifiers in memory and in private SharedPreferences, maps report
 * names to per-channel event names, and sends an "extra_id_log" upload. getFirebaseId and getOaId
 * read the memory cache, then preferences, and if both are empty they wait on a preference
 * listener until putFirebaseId or putOaId writes the key. reportExtraAdId and reportExtraAfId
 * store ids in the public ad_id and af_id fields, then reportExtraIdLog either sends at once or
 * posts the shared extraTask for 2000 ms so both ids can go out together. sendExtraLog asks
 * isExtraIdReportNeeded first and afterwards calls writeExtraIdReportedRecord, which stops later
 * sends on the same device.
 */
package com.galnotra.sdk.common.util

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.text.TextUtils
import android.util.Pair
import com.galnotra.sdk.CommonResultCallback
import com.galnotra.sdk.base.config.AndroidResConfig
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.manager.ThreadManager
import com.galnotra.sdk.base.model.ConfigParmsInfo
import java.util.Collections
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject

object ReportUtil {
    // The preferences hold their listeners weakly, so each waiting listener is kept here until it
    // has answered and removed itself.
    private val spListeners: MutableSet<SharedPreferences.OnSharedPreferenceChangeListener> =
        Collections.synchronizedSet(HashSet())

    private const val TAG: String = "ReportUtil"

    private const val FIREBASE_SP_NAME = "lilith_fireBase_Token"

    private const val FIREBASE_ID_KEY = "firebase_id"
    private const val FIREBASE_TOKEN_KEY = "token"

    private const val OAID_SP_NAME = "oaid"
    private const val OAID_ID_KEY = "msa_oaid"

    /**
     * oaId and firebaseId live for the life of the process. An empty string means not known yet,
     * so the getters try preferences or a listener to fill them.
     */
    private var oaId: String = ""
    private var firebaseId: String = ""
    /**
     * Only a non-blank value is reused. A blank value makes every call to
     * getFacebookAttributionInfo query the provider again.
     */
    private var facebookAttributionInfo: String = ""

    var ipV6: MutableStateFlow<String?> = MutableStateFlow<String?>(null)
    /**
     * Written by reportExtraAdId and reportExtraAfId, and read when the extra log is built. Their
     * starting value is "", not null.
     */
    var af_id: String? = ""
    var ad_id: String? = ""

    private fun getFirebaseSp(context: Context): SharedPreferences =
        context.getSharedPreferences(FIREBASE_SP_NAME, Context.MODE_PRIVATE)

    private fun getOaIdSp(context: Context): SharedPreferences =
        context.getSharedPreferences(OAID_SP_NAME, Context.MODE_PRIVATE)

    /**
     * Returns "" for a null context or a missing key, so callers can treat an empty string as
     * absent.
     */
    fun getOaIdFromSp(context: Context?): String =
        if (context == null) "" else (getOaIdSp(context).getString(OAID_ID_KEY, "") ?: "")

    /**
     * apply updates the in-memory preferences and notifies registered listeners, which is what
     * getOaId waits on. Passing null removes the key, so a waiting listener reads "" and reports
     * it.
     */
    fun putOaId(context: Context?, oaId: String?) {
        if (context == null) return
        getOaIdSp(context).edit().putString(OAID_ID_KEY, oaId).apply()
    }


    fun getFirebaseIdFromSp(context: Context?): String =
        if (context == null) "" else (getFirebaseSp(
            context
        ).getString(FIREBASE_ID_KEY, "") ?: "")

    fun putFirebaseId(context: Context?, firebaseId: String?) {
        if (context == null) return
        getFirebaseSp(context).edit().putString(
            FIREBASE_ID_KEY, firebaseId
        ).apply()
    }

    /**
     * The token uses its own key, so writing it never wakes a getFirebaseId listener. That
     * listener checks only firebase_id.
     */
    fun putFirebaseToken(context: Context?, token: String?) {
        if (context == null) return
        getFirebaseSp(context).edit().putString(
            FIREBASE_TOKEN_KEY, token
        ).apply()
    }

    fun getFirebaseTokenFromSp(context: Context?): String =
        if (context == null) "" else getFirebaseSp(context)
            .getString(
                FIREBASE_TOKEN_KEY, ""
            ) ?: ""


    /**
     * Answers at once from memory or preferences when either holds a value. Otherwise it registers
     * a one-shot listener that calls back the first time firebase_id changes. If that key is never
     * written, the callback never runs. Each call made while the id is empty adds its own
     * listener.
     */
    @JvmStatic
    fun getFirebaseId(context: Context?, callback: CommonResultCallback?) {
        if (context == null) {
            callback?.onCallback("")
            return
        }
        // Preferences are read only while the cache is empty. A cached value is returned without
        // checking for newer writes.
        if (firebaseId.isEmpty()) {
            firebaseId = getFirebaseIdFromSp(context)
        }
        LLog.d(
            TAG, "get firebaseId = $firebaseId"
        )
        if (firebaseId.isEmpty()) {
            // If registration throws, the caller still gets one answer: "".
            try {
                getFirebaseSp(context).registerOnSharedPreferenceChangeListener(
                    object : SharedPreferences.OnSharedPreferenceChangeListener {
                        override fun onSharedPreferenceChanged(
                            sp: SharedPreferences,
                            key: String?,
                        ) {
                            // Changes to other keys, such as the token, leave the listener
                            // registered and waiting.
                            if (FIREBASE_ID_KEY == key) {
                                firebaseId = sp.getString(FIREBASE_ID_KEY, "") ?: ""
                                LLog.d(
                                    TAG, "onSPChanged: firebaseId = $firebaseId"
                                )
                                callback?.onCallback(firebaseId)
                                // The listener removes itself right after answering, so each
                                // call's callback runs at most once.
                                sp.unregisterOnSharedPreferenceChangeListener(this)
                                spListeners.remove(this)
                            }
                        }
                    }.also { spListeners.add(it) }
                )
            } catch (e: Exception) {
                e.printStackTrace()
                callback?.onCallback("")
            }
        } else {
            callback?.onCallback(firebaseId)
        }
    }

    /**
     * Same flow as getFirebaseId, using the oaid preferences file and the msa_oaid key.
     */
    @JvmStatic
    fun getOaId(context: Context?, callback: CommonResultCallback?) {
        if (context == null) {
            callback?.onCallback("")
            return
        }
        if (oaId.isEmpty()) {
            oaId = getOaIdFromSp(context)
        }
        LLog.d(TAG, "get oaId = $oaId")
        if (oaId.isEmpty()) {
            try {
                getOaIdSp(context).registerOnSharedPreferenceChangeListener(
                    object : SharedPreferences.OnSharedPreferenceChangeListener {
                        override fun onSharedPreferenceChanged(
                            sp: SharedPreferences,
                            key: String?,
                        ) {
                            if (OAID_ID_KEY == key) {
                                oaId = sp.getString(OAID_ID_KEY, "") ?: ""
                                LLog.d(
                                    TAG, "onSPChanged: oaId = $oaId"
                                )
                                callback?.onCallback(oaId)
                                sp.unregisterOnSharedPreferenceChangeListener(this)
                                spListeners.remove(this)
                            }
                        }
                    }.also { spListeners.add(it) }
                )
            } catch (e: Exception) {
                e.printStackTrace()
                callback?.onCallback("")
            }
        } else {
            callback?.onCallback(oaId)
        }
    }

    // 结果仅缓存在内存中
    fun getFacebookAttributionInfo(context: Context?): String {
        // Looks for the Facebook app's install-referrer provider first, then Instagram's, and
        // returns "" if neither resolves. It reads install_referrer from the first row and parses
        // it as JSON. For example, {"utm_content":{"data":"abc"}} yields "abc". JSON or query
        // errors fall into the catch and give "".
        LLog.d(
            TAG, "getFacebookAttributionInfo: start $context"
        )
        if (context == null) return ""
        return try {
            if (facebookAttributionInfo.isNotBlank()) return facebookAttributionInfo
            val projections = arrayOf(
                "install_referrer", "is_ct", "actual_timestamp"
            )
            val appId = AndroidResConfig.getConfigValue(
                context,
                "lilith_sdk_facebook_app_id",
                "")
            // The configured app id becomes the last path segment of the content URI.
            val providerUri = if (context.packageManager.resolveContentProvider(
                    "com.facebook.katana.provider.InstallReferrerProvider",
                    0
                ) != null
            ) {
                Uri.parse("content://com.facebook.katana.provider.InstallReferrerProvider/$appId")
            } else {
                if (context.packageManager.resolveContentProvider(
                        "com.instagram.contentprovider.InstallReferrerProvider",
                        0
                    ) != null
                ) {
                    Uri.parse("content://com.instagram.contentprovider.InstallReferrerProvider/$appId")
                } else {
                    return ""
                }
            }
            LLog.d(
                TAG, "getFacebookAttributionInfo: providerUri = $providerUri"
            )
            // A null resolver or a null cursor makes the whole expression "".
            context.contentResolver?.query(providerUri, projections, null, null, null)
                ?.use { cursor ->
                    if (!cursor.moveToFirst()) {
                        LLog.d(
                            TAG, "getFacebookAttributionInfo: empty cursor"
                        )
                        return@use ""
                    }
                    val referrerString =
                        cursor.getString(cursor.getColumnIndex("install_referrer"))
                    LLog.d(
                        TAG, "getFacebookAttributionInfo: install referrer $referrerString"
                    )

                    // optJSONObject returns null when utm_content is missing or not an object, and
                    // the result is then "".
                    val referredData = JSONObject(referrerString).optJSONObject("utm_content")
                    facebookAttributionInfo =
                        referredData?.optString("data") ?: ""
                    LLog.d(
                        TAG, "getFacebookAttributionInfo: $facebookAttributionInfo"
                    )
                    // This returns from the function itself, not just the use block, so the cursor
                    // is closed before the value leaves.
                    return facebookAttributionInfo

                } ?: ""
        } catch (e: Exception) {
            LLog.d(
                TAG, "queryFacebookAttributionInfo: fail", e
            )
            ""
        }
    }


    private const val PURCHASE = "purchase"

    /**
     * 获取真实的自定义事件名称 <eventName, token>
     */
    @JvmStatic
    fun getRealName(
        configParmInfo: ConfigParmsInfo?,
        reportName: String,
        type: String,
    ): Pair<String, String> {
        // Adjust entries are nested maps that give both the alias and the token. The other three
        // channels give only a name, with an empty token. A missing name falls back to reportName.
        // An unknown type returns reportName unchanged, and any exception returns ("", "").
        try {
            return when (type) {
                "adjust" -> {
                    // For example, "Purchase" matches a config key "purchase" or "PURCHASE", while
                    // other event names need an exact key. A missing Adjust entry gives ("", "").
                    val firstEntry = if (reportName.equals(PURCHASE, ignoreCase = true)) {
                        configParmInfo?.adjustReportJsonInfoMap?.getFirstValueIgnoreCase(reportName)
                    } else {
                        configParmInfo?.adjustReportJsonInfoMap?.get(reportName)
                    }
                    val adjustName = if (firstEntry != null) firstEntry["alias"].toString() else ""
                    val adjustToken = if (firstEntry != null) firstEntry["token"].toString() else ""

                    LLog.d(
                        TAG, "adjust eventName $adjustName, token $adjustToken"
                    )
                    Pair(adjustName, adjustToken)

                }

                "appsflyer" -> {
                    val afName =
                        getEventName(configParmInfo?.appFlyerReportMap, reportName, reportName)
                    val afToken = ""
                    LLog.d(
                        TAG, "appsflyer eventName $afName, token $afToken"
                    )
                    Pair(afName, afToken)

                }

                "firebase" -> {
                    val firebaseName =
                        getEventName(configParmInfo?.fireBaseReportJsonInfoMap, reportName, reportName)
                    val firebaseToken = ""
                    LLog.d(
                        TAG, "firebase eventName $firebaseName, token $firebaseToken"
                    )
                    Pair(firebaseName, firebaseToken)

                }
                "kuaishou"->{
                    val kuaishouName =
                        getEventName(configParmInfo?.kuaishouReportMap, reportName, reportName)
                    val kuaishouToken = ""
                    LLog.d(
                        TAG, "kuaishou eventName $kuaishouName, token $kuaishouToken"
                    )
                    Pair(kuaishouName, kuaishouToken)
                }

                else -> Pair(reportName, "")
            }
        } catch (e: Exception) {
            LLog.re(TAG, "getRealName fail $e")
            return Pair("", "")
        }
    }

    /**
     * purchase 事件名忽略大小写匹配，其余事件名精确匹配
     */
    private fun getEventName(
        map: Map<String, String>?,
        location: String,
        default: String,
    ): String =
        if (location.equals(PURCHASE, ignoreCase = true)) {
            // A null map or no matching key returns default. getRealName passes reportName as the
            // default, so an unmapped event keeps its own name.
            map?.getFirstValueIgnoreCase(location) ?: default
        } else {
            map?.get(location) ?: default
        }

    /**
     * filter keeps the map's iteration order, so if several keys differ only in case, the first
     * one in that order wins. A null value also falls back to default.
     */
    private fun <T : Any?> Map<String, T?>.getFirstValueIgnoreCase(
        key: String,
        default: T? = null,
    ): T? = this.filter { it.key.equals(key, ignoreCase = true) }.values.firstOrNull() ?: default

    /**
     * A null id is ignored. An empty string is still stored and reported.
     */
    @JvmStatic
    fun reportExtraAdId(context: Context?, mAdId: String?) {
        LLog.reportTraceLog(TAG, "reportExtraAdId mAdId = $mAdId")
        if (mAdId == null) return
        ad_id = mAdId
        reportExtraIdLog(context, mAdId)

    }

    @JvmStatic
    fun reportExtraAfId(context: Context?, mAfId: String?) {
        LLog.reportTraceLog(TAG, "reportExtraAfId mAfId = $mAfId")
        if (mAfId == null) return
        af_id = mAfId
        // With no Adjust token set, reportExtraIdLog takes its immediate-send branch anyway, so
        // ad_id only mirrors af_id for later readers.
        if (TextUtils.isEmpty(SDKConfig.getConfigParams().adjustAppToken)) {
            // has no adid
            ad_id = af_id
        }
        reportExtraIdLog(context, mAfId)
    }

    /**
     * If either the Adjust token or the AppsFlyer dev key is missing, it sends at once with the
     * given id as adid and an empty af_id. When both are configured, it sends only once ad_id is
     * known. With af_id present, it cancels any pending task and sends both ids. Without af_id, it
     * posts extraTask for 2000 ms.
     */
    @JvmStatic
    fun reportExtraIdLog(context: Context?, id: String?) {
        // 是否同时配置了 adjust 与 appsflyer
        if (TextUtils.isEmpty(SDKConfig.getConfigParams().adjustAppToken) || TextUtils.isEmpty(
                AndroidResConfig.getConfigValue(context, "lilith_sdk_appsflyer_dev_key", "")
            )
        ) {
            sendExtraLog(
                context, hashMapOf(
                    "adid" to id,
                    "af_id" to ""
                )
            )
            return
        }

        try {
            // If af_id arrives before ad_id, nothing is sent here. The later reportExtraAdId call
            // sends both. For example, ad_id "A" then af_id "F" within 2 s cancels the delayed
            // task and sends {adid: A, af_id: F}.
            if (ad_id.isNullOrBlank()) return

            if (!af_id.isNullOrBlank()) {
                //现已获取到af_id，立即上报
                ThreadManager.getUIHandler().removeCallbacks(extraTask)
                sendExtraLog(
                    context, hashMapOf(
                        "adid" to ad_id,
                        "af_id" to af_id
                    )
                )
                LLog.d(TAG, "report extra now")
                return
            }

            //未获取到af_id,合并请求延迟2S上报
            LLog.d(TAG, "delay extra report")
            ThreadManager.getUIHandler().postDelayed(extraTask, 2000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The ids are read when the task runs, not when it is posted, so it sends the latest values.
     * Keeping a single instance is what lets removeCallbacks cancel it.
     */
    private val extraTask = Runnable {
        sendExtraLog(
            SDKConfig.context, hashMapOf(
                "adid" to ad_id,
                "af_id" to af_id
            )
        )
    }

    /**
     * Null map values become "" before upload. The record is written after the upload call, so
     * later calls on the same device skip. An exception also skips the record.
     */
    private fun sendExtraLog(context: Context?, map: HashMap<String, String?>) {
        try {
            if (!isExtraIdReportNeeded(context)) {
                LLog.d(TAG, "needn't report extra_id_log")
                return
            }
            LLog.d(TAG, "start report extra_id_log")
            LLog.uploadLogWithRootParams("extra_id_log", "", HashMap(map.mapValues { it.value.orEmpty() }), false)
            writeExtraIdReportedRecord(context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 规则： 只要卸载后，或者设备换了，都会上报
     */
    @JvmStatic
    fun isExtraIdReportNeeded(context: Context?): Boolean {
        // With a null context this returns true, and writeExtraIdReportedRecord then records
        // nothing. Reporting therefore repeats on every call that has no context.
        if (context == null) return true

        var needReport = true
        try {
            // The file name is built from the package name. For "com.example.app" it is
            // "com.example.app.lilith.alilogger.extra", and the writer must use the same name.
            val extraReportSpName = String.format(
                Locale.US, "%s.lilith.alilogger.extra", context.packageName
            )
            val sp = context.getSharedPreferences(
                extraReportSpName, Context.MODE_PRIVATE
            )
            if (sp.contains("llhsls_android_id")) {
                val savedAndroidId = sp.getString("llhsls_android_id", "")
                if (!TextUtils.isEmpty(savedAndroidId)) //已上报过
                {
                    val currentAndroidId = DeviceUtils.getAndroidId(context)
                    if (savedAndroidId == currentAndroidId) //设备未变化
                    {
                        needReport = false
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure while reading the record suppresses the report instead of repeating it.
            needReport = false
        }
        return needReport
    }

    @JvmStatic
    fun writeExtraIdReportedRecord(context: Context?) {
        if (context == null) return
        val extraReportSpName = String.format(
            Locale.US, "%s.lilith.alilogger.extra", context.packageName
        )
        val sp = context.getSharedPreferences(
            extraReportSpName, Context.MODE_PRIVATE
        )
        sp.edit().putString(
            "llhsls_android_id", DeviceUtils.getAndroidId(
                context
            )
        ).apply()
    }

    @JvmStatic
    fun createParameterMapFromArray(parameter: Array<String?>?): MutableMap<String, String?> {
        val map: MutableMap<String, String?> = LinkedHashMap<String, String?>()
        if (parameter.isNullOrEmpty()) {
            return map
        } else {
            for (i in parameter.indices) {
                val value = parameter[i]
                when (i) {
                    0 -> {
                        if (!TextUtils.isEmpty(value)) {
                            map["event_value1"] = value
                        }
                    }

                    1 -> {
                        if (!TextUtils.isEmpty(value)) {
                            map["event_value2"] = value
                        }
                    }

                    2 -> {
                        if (!TextUtils.isEmpty(value)) {
                            map["event_value3"] = value
                        }
                    }

                    3 -> {
                        if (!TextUtils.isEmpty(value)) {
                            map["event_value4"] = value
                        }
                    }

                    4 -> {
                        if (!TextUtils.isEmpty(value)) {
                            map["event_value5"] = value
                        }
                    }

                    else -> {
                        // Index 5 and beyond end the loop, so at most five values are kept.
                        break
                    }
                }
            }
        }
        return map
    }


}

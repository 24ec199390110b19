/*
 * Answers the ad kit's questions by reading SDKConfig, the current account from ServiceManager,
 * and device ids through ReportUtil, ChannelUtil and optional services. The suspending calls wrap
 * callback-based services in suspendCancellableCoroutine and resume with a fallback instead of
 * failing. A missing service or a failed callback therefore gives an empty string or Unit.
 */
package com.galnotra.sdk.report

import android.util.Base64
import com.galnotra.sdk.CommonResultCallback
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.adapi.AdParamsProvider
import com.galnotra.sdk.base.config.AndroidResConfig
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.coroutine.safeResume
import com.galnotra.sdk.base.handler.HandlerFactory
import com.galnotra.sdk.base.handler.IPv6Handler
import com.galnotra.sdk.base.report.FirebaseService
import com.galnotra.sdk.base.report.OaidService
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.ChannelUtil
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.ReportUtil
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

/**
 * The ad kit's view of this SDK: its config, the current account and the device ids.
 */
class ParkAdParamsProviderImpl : AdParamsProvider {
    /**
     * The getters read SDKConfig on each access rather than caching it.
     */
    override val isUseAdKit: Boolean get() = SDKConfig.isUseAdKit

    override val isForeign: Boolean get() = SDKConfig.isForeign

    override val isFarlight: Boolean get() = SDKConfig.isFarlight

    override val reportConfig: JSONObject? get() = SDKConfig.configParams.reportJsonInfo?.reportJson

    override val accountParams: Map<String, Any?>
        get() {
            // No account service or no current user gives an empty map.
            val user = ServiceManager.instance.get(AccountService::class.java)?.getCurrentUser() ?: return emptyMap()
            // open_id and gm_open_id both carry gmOpenId; login_type is null when the user has no
            // login type.
            return mapOf(
                "app_uid" to user.appUid,
                "app_token" to user.appToken,
                "open_id" to user.userInfo.gmOpenId,
                "plat_openid" to user.userInfo.platOpenId,
                "gm_open_id" to user.userInfo.gmOpenId,
                "login_type" to user.loginType?.toString(),
                "last_login_time" to user.lastLoginTime,
            )
        }

    override val facebookAttributionInfo: String?
        get() = ReportUtil.getFacebookAttributionInfo(SDKConfig.context)

    /**
     * Resolves to "" when the Firebase service is absent, the callback fails, or the callback
     * returns null.
     */
    override suspend fun initFirebaseId(): String = suspendCancellableCoroutine { cont ->
        val service = ServiceManager.instance.get(FirebaseService::class.java)
        if (service == null) {
            cont.safeResume("")
            return@suspendCancellableCoroutine
        }
        service.initFirebaseId(SDKConfig.context, object : CommonResultCallback {
            override fun onSuccess(result: String?) = cont.safeResume(result ?: "")

            override fun onFail(errCode: Int, errMsg: String?) = cont.safeResume("")
        })
    }

    /** The same start as the DAP path's: the IPv6 query (IPv6Handler). */
    override suspend fun initProviderData() {
        // Suspends until the IPv6 query answers, whether it succeeds or fails; the query's result
        // is not returned here.
        suspendCancellableCoroutine { cont ->
            HandlerFactory.get(IPv6Handler::class.java).queryIPv6(object : CommonResultCallback {
                override fun onSuccess(result: String?) = cont.safeResume(Unit)

                override fun onFail(errCode: Int, errMsg: String?) = cont.safeResume(Unit)
            })
        }
    }

    override suspend fun loadDapInfo(): String? = DAPInfo.encoded(SDKConfig.context)

    override val isLogDebug: Boolean get() = LLog.getDebug()

    override val isEEA: Boolean get() = SDKConfig.isEEA

    override val ipV6: String? get() = ReportUtil.ipV6.value

    override val dapChannelInfo: String? get() = ChannelUtil.getDAPChannelInfo(SDKConfig.context)

    override val dapInfo: Map<String, String>? get() = ChannelUtil.getDapInfo(SDKConfig.context)

    /**
     * A missing SDK version name becomes "".
     */
    override val parkSdkVersion: String get() = AppUtils.getSDKVersionName(SDKConfig.context) ?: ""

    override val afDevKey: String? get() =
        AndroidResConfig.getConfigValue(SDKConfig.context, "lilith_sdk_appsflyer_dev_key", "")

    override val firebaseIdFromSp: String get() = ReportUtil.getFirebaseIdFromSp(SDKConfig.context)

    override fun getDeeplinkType(): String? =
        AndroidResConfig.getConfigValue(SDKConfig.context, "lilith_sdk_deferred_deeplink_type", "")

    /**
     * The Firebase and OAID lookups pass their results straight to the caller's callback.
     */
    override fun getFirebaseId(callback: (String) -> Unit) = ReportUtil.getFirebaseId(SDKConfig.context) { callback(it) }

    override fun getOaId(callback: (String) -> Unit) = ReportUtil.getOaId(SDKConfig.context) { callback(it) }

    override fun putFirebaseToken(token: String) = ReportUtil.putFirebaseToken(SDKConfig.context, token)

    override fun reportExtraAdId(adId: String?) = ReportUtil.reportExtraAdId(SDKConfig.context, adId)

    override fun reportExtraAfId(afId: String?) = ReportUtil.reportExtraAfId(SDKConfig.context, afId)

    /**
     * Null when there is no context or no OAID service.
     */
    override suspend fun loadOaId(): String? =
        SDKConfig.context?.let { ServiceManager.instance.get(OaidService::class.java)?.initOaid(it) }

    /** The package's DAP channel info (ChannelUtil), as the base64 of its JSON. */
    internal object DAPInfo {
        fun encoded(context: android.content.Context?): String? {
            // Null or empty DAP info gives null, so an empty JSON object is never encoded.
            val info = ChannelUtil.getDapInfo(context)?.takeIf { it.isNotEmpty() } ?: return null
            // toByteArray uses UTF-8 and NO_WRAP keeps the output on one line. For example, the
            // map a to b becomes {"a":"b"}, which encodes to eyJhIjoiYiJ9.
            return Base64.encodeToString(JSONObject(info).toString().toByteArray(), Base64.NO_WRAP)
        }
    }
}

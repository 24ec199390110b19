package com.galnotra.sdk.base.adapi

/**
 * What the ad kit reads from the SDK that hosts it (registered by the report module on the AdKit
 * path): switches, the ad report config, account and device ids.
 */
interface AdParamsProvider {
    val isUseAdKit: Boolean

    val isForeign: Boolean

    val isFarlight: Boolean

    /** The ad report config (channel switches, event names and tokens), or null. */
    val reportConfig: org.json.JSONObject?

    /** The logged-in account: app_uid, open_id, plat_openid, gm_open_id, login_type, last_login_time. */
    val accountParams: Map<String, Any?>

    val facebookAttributionInfo: String?

    suspend fun initFirebaseId(): String

    suspend fun initProviderData()

    suspend fun loadDapInfo(): String?

    suspend fun loadOaId(): String?

    /** Whether the SDK's console log is on (the ad SDKs log verbosely then). */
    val isLogDebug: Boolean

    /** Whether the user is in the EEA (from the user agreement). */
    val isEEA: Boolean

    val ipV6: String?

    /** The package's DAP channel info, and its DAP fields (aos_channel, aos_adid, game_id). */
    val dapChannelInfo: String?

    val dapInfo: Map<String, String>?

    val parkSdkVersion: String

    val afDevKey: String?

    val firebaseIdFromSp: String

    /** Which ad channel answers deferred deep links ("adjust", "appsflyer"), "" for none. */
    fun getDeeplinkType(): String?

    fun getFirebaseId(callback: (String) -> Unit)

    fun getOaId(callback: (String) -> Unit)

    fun putFirebaseToken(token: String)

    fun reportExtraAdId(adId: String?)

    fun reportExtraAfId(afId: String?)
}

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
}

/*
 * Holds the parameter key strings and name sets shared by the SLS reporting code. PlatParamKeys
 * names 19 keys. SDK_FORCE_OVERRIDE_FIELDS and GAME_PRIORITY_FIELDS split those keys 17 and 2,
 * with no key in both, and CORE_TB_EVENTS lists nine event names.
 */
package com.galnotra.sdk.track.sls

object SlsReportConstants {
    object PlatParamKeys {
        const val VERSION = "version"
        const val EVENT_ID = "event_id"
        const val GAME_ID = "game_id"
        const val PKG = "pkg"
        const val IDFA = "idfa"
        const val ANDROID_ID = "android_id"
        const val GOOGLE_AID = "google_aid"
        const val DEVICE_EXT = "device_ext"
        const val OS = "os"
        const val OS_VERSION = "os_version"
        const val APP_VERSION = "app_version"
        const val DEVICE_MODEL = "device_model"
        const val LOG_SESSION_ID = "log_session_id"
        const val SDK_VERSION = "sdk_version"
        const val AD_SDK_VERSION = "ad_sdk_version"
        const val OPEN_ID = "open_id"
        const val ROLE_ID = "role_id"
        const val SERVER_ID = "server_id"
        /**
         * This is the same key that SlsPretestManager checks before generating its own UTC
         * event_time.
         */
        const val EVENT_TIME = "event_time"
    }

    val CORE_TB_EVENTS: Set<String> = setOf(
        "client_funnel",
        "client_fte",
        "client_club_entrance_funnel",
        "client_plutomall_entrance_funnel",
        "client_vip_pd_invite_popup",
        "client_payment_guidance_and_settings",
        "client_u13_popup_funnel",
        "client_payment_request",
        "client_age_verification_popup"
    )

    /**
     * Holds every PlatParamKeys entry except ROLE_ID and SERVER_ID; a newly added key belongs to
     * neither set until it is listed here or below.
     */
    val SDK_FORCE_OVERRIDE_FIELDS: Set<String> = setOf(
        PlatParamKeys.VERSION,
        PlatParamKeys.EVENT_TIME,
        PlatParamKeys.EVENT_ID,
        PlatParamKeys.GAME_ID,
        PlatParamKeys.PKG,
        PlatParamKeys.IDFA,
        PlatParamKeys.ANDROID_ID,
        PlatParamKeys.GOOGLE_AID,
        PlatParamKeys.DEVICE_EXT,
        PlatParamKeys.OS,
        PlatParamKeys.OS_VERSION,
        PlatParamKeys.APP_VERSION,
        PlatParamKeys.DEVICE_MODEL,
        PlatParamKeys.LOG_SESSION_ID,
        PlatParamKeys.SDK_VERSION,
        PlatParamKeys.AD_SDK_VERSION,
        PlatParamKeys.OPEN_ID
    )

    val GAME_PRIORITY_FIELDS: Set<String> = setOf(
        PlatParamKeys.ROLE_ID,
        PlatParamKeys.SERVER_ID
    )
}

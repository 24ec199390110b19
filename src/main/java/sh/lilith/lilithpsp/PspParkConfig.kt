/*
 * Resolves PSP settings from park config strings read through SDKConfig, with a manually supplied
 * id as fallback. A non-empty park_psp_id always wins, and the same check drives isConfigDriven,
 * mode and configSource. The park config is re-read and trimmed on every access, so nothing is
 * cached here. The volatile fields make writes from one thread visible to readers on others.
 */
package sh.lilith.lilithpsp

import com.galnotra.sdk.base.config.SDKConfig

object PspParkConfig {
    const val MODE_CONFIG_DRIVEN = "CONFIG_DRIVEN"
    const val MODE_MANUAL = "MANUAL"
    const val SOURCE_PARK_CONFIG = "ParkConfig.json"
    const val SOURCE_MANIFEST = "manifest"

    @Volatile
    private var manualPspAppId: String = ""

    @Volatile
    @JvmField
    var pspDebugManuallySet: Boolean = false

    @JvmStatic
    val isConfigDriven: Boolean
        get() = getParkConfigPspId().isNotEmpty()

    @JvmStatic
    val mode: String
        get() = if (isConfigDriven) MODE_CONFIG_DRIVEN else MODE_MANUAL

    @JvmStatic
    val configSource: String
        get() = if (isConfigDriven) SOURCE_PARK_CONFIG else SOURCE_MANIFEST

    @JvmStatic
    fun updatePspAppId(pspAppId: String?) {
        // A null id is stored as "", and surrounding whitespace is removed.
        manualPspAppId = pspAppId.orEmpty().trim()
    }

    @JvmStatic
    fun getPspAppId(): String {
        val parkConfigPspId = getParkConfigPspId()
        // For example, a park id of " abc " returns "abc". A blank park id with a manual id of
        // "m1" returns "m1".
        return parkConfigPspId.ifEmpty { manualPspAppId }.trim()
    }

    @JvmStatic
    fun getCustomerServiceEmail(): String {
        return getParkConfigCustomerServiceEmail()
    }

    @JvmStatic
    fun shouldShowEmailFallback(pspAppId: String?, customerServiceEmail: String?): Boolean {
        // True only when no id is usable but an email is. For example, (" ", "x") is true, while
        // ("id", "x") and (null, " ") are false.
        return pspAppId.orEmpty().trim().isEmpty() && customerServiceEmail.orEmpty().trim().isNotEmpty()
    }

    @JvmStatic
    fun isFarlight(): Boolean {
        // This is an exact, case-sensitive match on the trimmed region string.
        return getServerRegion() == "farlight"
    }

    @JvmStatic
    fun getParkServerRegion(): String {
        return getServerRegion()
    }

    private fun getParkConfigPspId(): String {
        return SDKConfig.getParkConfigString("park_psp_id").trim()
    }

    private fun getParkConfigCustomerServiceEmail(): String {
        return SDKConfig.getParkConfigString("customer_service_email").trim()
    }

    private fun getServerRegion(): String {
        return SDKConfig.getParkConfigString("park_server_region").trim()
    }
}

/*
 * Holds the ad kit's parsed config and report settings as process-wide volatile state that only
 * this module can write. The getters derive values from it and fall back to empty strings, zero or
 * false when the config is absent.
 */
package com.galnotra.sdk.adkit.api

import com.galnotra.sdk.adkit.model.AdConfigInfo
import com.galnotra.sdk.adkit.model.AdReportJson
import com.galnotra.sdk.base.adapi.AdParamsProvider
import com.galnotra.sdk.base.spi.ServiceManager

object AdConfig {
    @Volatile
    var adConfigInfo: AdConfigInfo? = null
        internal set
    @Volatile
    var adReportJson: AdReportJson? = null
        internal set

    val isReportPurchaseFromDap: Boolean get() =
        (adConfigInfo?.featureSwitch?.chargeEventDapDatasource ?: 0) != 0

    private fun getParamsProvider() =
        ServiceManager.instance.get(AdParamsProvider::class.java)

    val appId: String get() = adConfigInfo?.appInfo?.appId ?: ""

    val packName: String get() = adConfigInfo?.packInfo?.packName ?: ""

    /**
     * Any environment other than "prod", including a missing config, counts as debug.
     */
    fun isSDKDebug(): Boolean = adConfigInfo?.metaInfo?.environment != "prod"

    fun isForeign(): Boolean = getParamsProvider()?.isForeign == true

    fun isFarlight(): Boolean = getParamsProvider()?.isFarlight == true
}

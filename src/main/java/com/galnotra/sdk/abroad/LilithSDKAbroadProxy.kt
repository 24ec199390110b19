package com.galnotra.sdk.abroad

import android.content.Context
import com.galnotra.sdk.CommonResultCallback
import com.galnotra.sdk.LilithSDKProxy
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.ReportUtil
import com.galnotra.sdk.gamekit.gamedata.GameUserInfoManager
import com.galnotra.sdk.gamekit.lab.LABManager

/**
 * 海外包的 SDK 代理：由 AbstractLilithSDK 按 lilith_sdk_is_foreign 选用，承接转发给代理的调用
 */
class LilithSDKAbroadProxy : LilithSDKProxy() {

    override fun initFirebaseId(context: Context, callback: CommonResultCallback) {
        ReportUtil.getFirebaseId(context, callback)
    }

    override fun initOAid(context: Context, callback: CommonResultCallback) {
        ReportUtil.getOaId(context, callback)
    }

    override fun saveCustomData(map: Map<String, String>?) {
        GameUserInfoManager.saveRecord(map)
    }

    override fun loadCustomData() {
        GameUserInfoManager.loadRecord()
    }

    override fun deleteCustomData() {
        GameUserInfoManager.deleteRecord()
    }

    /**
     * The experiment is asked for the signed-in user; without one the LAB manager reports invalid
     * params to the observers.
     */
    override fun getLABParams(bundleName: String?, versionName: String?, subject: String?) {
        val uid = ServiceManager.getInstance().get(AccountService::class.java)?.getCurrentUser()?.appUid
        LABManager.getLABParams(bundleName, versionName, uid?.toString())
    }
}

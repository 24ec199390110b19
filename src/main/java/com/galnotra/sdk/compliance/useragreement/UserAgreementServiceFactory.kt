/*
 * Resolves the UserAgreementService through ServiceManager for Kotlin and Java callers.
 * checkAgreementStatus wraps the callback check as a suspend call that throws GeneralException on
 * error.
 */
package com.galnotra.sdk.compliance.useragreement

import android.content.Context
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.ServiceProvider
import com.galnotra.sdk.core.async.suspendCall

/**
 * 用户协议服务：由 [ServiceManager] 提供，首次取用时注册默认实现 [UserAgreementServiceImpl]
 */
object UserAgreementServiceFactory {
    /**
     * Runs once, on first use of this object. A provider already put into ServiceManager is kept,
     * so only an empty slot gets UserAgreementServiceImpl.
     */
    init {
        if (ServiceManager.instance.get(UserAgreementService::class.java) == null) {
            ServiceManager.instance.put(ServiceProvider(UserAgreementService::class.java, value = UserAgreementServiceImpl))
        }
    }

    /**
     * Looked up on every read, so a provider replaced later is seen; Java calls it as instance().
     */
    @get:JvmName("instance")
    val instance: UserAgreementService
        get() = ServiceManager.instance.require(UserAgreementService::class.java)

    @JvmStatic
    fun getInstance(): UserAgreementService = instance
}

/**
 * 挂起查询协议接受状态
 */
suspend fun UserAgreementService.checkAgreementStatus(context: Context): UserAgreementStatus =
    suspendCall { checkAgreementStatusAsync(context, it) }

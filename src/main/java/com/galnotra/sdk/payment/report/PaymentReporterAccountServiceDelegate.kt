/*
 * Acts as a read-only property delegate that caches nothing, so every access to the delegated
 * property repeats the service lookup.
 */
package com.galnotra.sdk.payment.report

import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.spi.ServiceManager
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * 每次取值时按名称从 [ServiceManager] 解析 [AccountService]，解析不到时为 null。
 */
internal class PaymentReporterAccountServiceDelegate(
    private val name: String? = null,
) : ReadOnlyProperty<Any?, AccountService?> {
    /**
     * Ignores thisRef and property, and passes name to the lookup unchanged, even when it is the
     * null default.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): AccountService? =
        ServiceManager.getInstance().get(AccountService::class.java, name)
}

/*
 * Property delegate that resolves AccountService from ServiceManager on every read, passing the
 * optional name to require; the result is never cached between reads.
 */
package com.galnotra.sdk.account.ui

import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.spi.ServiceManager
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class SubmitInjectProperty<T, V>(private val name: String? = null) : ReadOnlyProperty<Any?, AccountService> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): AccountService {
        val instance = ServiceManager.getInstance().require(AccountService::class.java, name)
        return instance
    }
}

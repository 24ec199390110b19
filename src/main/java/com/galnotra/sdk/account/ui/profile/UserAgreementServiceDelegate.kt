/*
 * Supplies a read-only delegated property whose value is a UserAgreementService looked up by name
 * from the ServiceManager singleton.
 */
package com.galnotra.sdk.account.ui.profile

import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.compliance.useragreement.UserAgreementService
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** Yields the [UserAgreementService] registered under [name] in the [ServiceManager]. */
internal class UserAgreementServiceDelegate(private val name: String) :
    ReadOnlyProperty<Any?, UserAgreementService> {
    /**
     * Nothing is cached, so every read of the property calls ServiceManager.getInstance() and
     * performs the lookup again.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): UserAgreementService =
        ServiceManager.getInstance().require(UserAgreementService::class.java, name)
}

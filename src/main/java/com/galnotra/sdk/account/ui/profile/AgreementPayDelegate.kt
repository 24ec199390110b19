/*
 * Supplies a read-only delegated property whose value is an AgreementPay looked up by name from
 * the ServiceManager singleton.
 */
package com.galnotra.sdk.account.ui.profile

import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.payment.tpp.AgreementPay
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** Yields the [AgreementPay] registered under [name] in the [ServiceManager]. */
internal class AgreementPayDelegate(private val name: String) : ReadOnlyProperty<Any?, AgreementPay> {
    /**
     * Nothing is cached, so every read of the property goes through ServiceManager.getInstance()
     * again.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): AgreementPay =
        ServiceManager.getInstance().require(AgreementPay::class.java, name)
}

/*
 * Read-only property delegate that resolves a non-null service through ServiceManager's require on
 * each read, caching nothing itself.
 */
package com.galnotra.sdk.base.spi

import kotlin.jvm.JvmInline
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

@JvmInline
value class ServiceProperty<T>(val type: Class<T>) : ReadOnlyProperty<Any?, T> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return ServiceManager.getInstance().require(type)
    }
}

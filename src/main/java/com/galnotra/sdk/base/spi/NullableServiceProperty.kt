/*
 * Read-only property delegate that asks ServiceManager's get for the given class on every read,
 * holding no cached instance.
 */
package com.galnotra.sdk.base.spi

import kotlin.jvm.JvmInline
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

@JvmInline
value class NullableServiceProperty<T>(val type: Class<T?>) : ReadOnlyProperty<Any?, T?> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        return ServiceManager.getInstance().get(type)
    }
}

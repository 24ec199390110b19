package com.galnotra.sdk.base.spi

/**
 * Property delegate that requires the service of type [T] from [ServiceManager] on every read.
 */
inline fun <reified T> inject(): ServiceProperty<T> = ServiceProperty(T::class.java)

/**
 * Property delegate that reads the service of type [T] from [ServiceManager], or null when none is registered.
 */
@Suppress("UNCHECKED_CAST")
inline fun <reified T> injectOrNull(): NullableServiceProperty<T> = NullableServiceProperty(T::class.java as Class<T?>)

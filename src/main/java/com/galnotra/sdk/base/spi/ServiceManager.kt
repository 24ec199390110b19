package com.galnotra.sdk.base.spi

import java.util.concurrent.CopyOnWriteArrayList

/**
 * 服务注册表：按类型（和名字）取得模块注册的服务
 */
class ServiceManager private constructor() {
    private val providers = CopyOnWriteArrayList<ServiceProvider<*>>()

    fun put(provider: ServiceProvider<*>) {
        providers.add(provider)
    }

    /**
     * With a name, only the provider of that name answers. Without one, an unnamed provider comes
     * first, then any of the type. The latest registration wins.
     */
    @JvmOverloads
    fun <T> get(type: Class<T>, name: String? = null): T? {
        val ofType = providers.filter { it.type == type }.asReversed()
        val provider = if (name != null) {
            ofType.firstOrNull { it.name == name }
        } else {
            ofType.firstOrNull { it.name == null } ?: ofType.firstOrNull()
        }
        return type.cast(provider?.instance)
    }

    fun <T : Any> getAll(type: Class<T>): List<ServiceProvider<T>> {
        @Suppress("UNCHECKED_CAST")
        return providers.filter { it.type == type } as List<ServiceProvider<T>>
    }

    @JvmOverloads
    fun <T> require(type: Class<T>, name: String? = null): T =
        get(type, name) ?: throw IllegalStateException("no service ${type.name}[$name]")

    companion object {
        @get:JvmName("instance")
        val instance = ServiceManager()

        @JvmStatic
        fun getInstance(): ServiceManager = instance
    }
}

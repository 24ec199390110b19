/*
 * Supplies one service instance from exactly one source: a fixed value, a class, or a factory.
 * Reading instance returns the value if given, otherwise builds one through newInstance, once and
 * lazily for singletons or on every read otherwise.
 */
package com.galnotra.sdk.base.spi

import android.annotation.SuppressLint
import android.util.Log
import java.util.concurrent.Callable
import kotlin.reflect.KClass

/**
 * 服务提供者
 *
 * @param type 提供服务的类型
 * @param name 服务裁定名，提供服务的唯一标志名
 * @param isSingleton 是否为单例 true.单例服务 false.非单例
 * @param implementationClass 类实例，通过反射获取构造方法或object静态对象实例化
 * @param factory 服务工厂
 * @param value 服务实例
 *
 */
class ServiceProvider<T : Any>(
    val type: Class<T>,
    val name: String? = null,
    private val isSingleton: Boolean = true,
    private val implementationClass: Class<out T>? = null,
    private val factory: Callable<out T>? = null,
    private val value: T? = null,
) {

    init {
        // Exactly one source is allowed; passing both value and factory gives a size of 2 and
        // throws IllegalStateException.
        check(listOfNotNull(value, implementationClass, factory).size == 1) {
            "$this[$type][$name] must provides service in exactly one way"
        }
    }

    private val singleton: T? by lazy { if (isSingleton) newInstance() else null }

    val instance: T? get() = value ?: if (isSingleton) singleton else newInstance()

    @SuppressLint("PrivateApi")
    private fun newInstance(): T? = runCatching {
        // The factory is tried first, then a Kotlin object's instance, then a public no-argument
        // constructor.
        factory?.call() ?: implementationClass?.kotlin?.getObjectInstanceOrNull()
        ?: implementationClass?.getConstructor()?.apply { isAccessible = true }?.newInstance()
    }.onFailure {
        // Any failure is logged and the result becomes null instead of throwing.
        Log.e("ServiceProvider", "Failed to create instance of $type", it)
    }.getOrNull()


    private fun <K : Any> KClass<K>.getObjectInstanceOrNull(): K? {
        return runCatching { objectInstance }
            .onFailure { Log.e("ServiceProvider", "Failed to get object instance of $this", it) }
            .getOrNull()
    }
}

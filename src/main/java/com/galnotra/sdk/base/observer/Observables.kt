/*
 * Keeps two separate process-wide BaseObservable instances, one for observers inside the SDK and
 * one for outside observers, each also exposed to Java as a static getter.
 */
package com.galnotra.sdk.base.observer

/**
 * 可观察的对象集合
 */
object Observables {
    /**
     * SDK内部的Observable
     */
    @JvmStatic
    @get:JvmName("internalObservable")
    val Internal: BaseObservable<BaseObserver> = BaseObservable()

    /**
     * 对外的Observable
     */
    @JvmStatic
    @get:JvmName("publicObservable")
    val Public: BaseObservable<BaseObserver> = BaseObservable()

    // Most callers read them through these getters.
    @JvmStatic
    fun getInternal(): BaseObservable<BaseObserver> = Internal

    /**
     * Returns the same Public instance each time; no new observable is created per call.
     */
    @JvmStatic
    fun getPublic(): BaseObservable<BaseObserver> = Public
}

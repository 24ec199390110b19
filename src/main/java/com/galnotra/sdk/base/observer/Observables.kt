package com.galnotra.sdk.base.observer

/**
 * 可观察的对象集合
 */
object Observables {
    /**
     * SDK内部的Observable
     */
    @JvmStatic
    val Internal: BaseObservable<BaseObserver> = BaseObservable()

    /**
     * 对外的Observable
     */
    @JvmStatic
    val Public: BaseObservable<BaseObserver> = BaseObservable()
}

package com.galnotra.sdk.base.observer

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/** Adds [observer] for as long as [owner] lives; it is removed when the owner is destroyed. */
fun <T : BaseObserver> BaseObservable<T>.observe(owner: LifecycleOwner, observer: T) {
    if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) return
    addObserver(observer)
    owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            deleteObserver(observer)
        }
    })
}

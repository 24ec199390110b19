package com.galnotra.sdk.base.js.app

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import com.galnotra.sdk.base.js.JSMessenger
import com.galnotra.sdk.base.manager.ThreadManager
import com.galnotra.sdk.base.web.BrowserView
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * The app's events for the full-screen browser's page: the page listens to "appForeground" or
 * "appBackground" (addEventListener {"event", "func"}) and its func gets {"event": name} each
 * time the app comes to the front or goes to the back, until the browser detaches.
 */
class JSBridgeAppFunction {

    private var viewRef: WeakReference<BrowserView>? = null
    private val observers = mutableListOf<LifecycleEventObserver>()

    fun attach(view: BrowserView) {
        viewRef = WeakReference(view)
    }

    fun detach() {
        viewRef = null
        ThreadManager.getUIHandler().post {
            observers.forEach { ProcessLifecycleOwner.get().lifecycle.removeObserver(it) }
            observers.clear()
        }
    }

    /** False for an event the app does not raise. */
    fun addEventListener(event: String, func: String): Boolean {
        val target = when (event) {
            "appForeground" -> Lifecycle.Event.ON_START
            "appBackground" -> Lifecycle.Event.ON_STOP
            else -> return false
        }
        val observer = LifecycleEventObserver { _, e ->
            if (e == target) JSMessenger.sendMsgToJS(viewRef?.get(), func, 0, JSONObject().put("event", event))
        }
        ThreadManager.getUIHandler().post {
            observers.add(observer)
            ProcessLifecycleOwner.get().lifecycle.addObserver(observer)
        }
        return true
    }
}

/*
 * A page's requests for lifecycle events are registered here, and each listener is kept in the
 * bridge's lists so deleteEventListenerExt can remove it later. App foreground and background come
 * from the process lifecycle, while page resume and pause come from the activity callbacks of the
 * page's own activity. Each event fired is sent under the addEventListener name, so the page tells
 * events apart by the event field.
 */
package com.galnotra.sdk.webkit.bridge

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import com.galnotra.sdk.webkit.LLWebJSBridge
import org.json.JSONObject

// Events a page listens to through addEventListener; each answers under "addEventListener" with
// {"event": name}.

private const val EVENT_APP_FOREGROUND = "appForeground"
private const val EVENT_APP_BACKGROUND = "appBackground"
private const val EVENT_PAGE_RESUME = "pageResume"
private const val EVENT_PAGE_PAUSE = "pagePause"

private fun LLWebJSBridge.sendEvent(event: String) =
    reply("addEventListener", LLWebJSBridge.ERR_NONE, JSONObject().put("event", event))

/** {"event": "appForeground" | "appBackground" | "pageResume" | "pagePause"} */
fun addEventListenerExt(bridge: LLWebJSBridge, activity: Activity, params: String) {
    val event = params.toJsonOrNull()?.optString("event")
    activity.runOnUiThread {
        when (event) {
            EVENT_APP_FOREGROUND, EVENT_APP_BACKGROUND -> {
                // Process ON_START means the app came to the foreground, and ON_STOP means it went
                // to the background.
                val target = if (event == EVENT_APP_FOREGROUND) Lifecycle.Event.ON_START else Lifecycle.Event.ON_STOP
                // Every call adds a new observer, so asking for the same event twice sends it
                // twice on each change.
                val observer = LifecycleEventObserver { _, e -> if (e == target) bridge.sendEvent(event) }
                bridge._appLifecycleEventObservers.add(observer)
                // This runs on the UI thread, which the process lifecycle's addObserver requires.
                ProcessLifecycleOwner.get().lifecycle.addObserver(observer)
            }
            EVENT_PAGE_RESUME, EVENT_PAGE_PAUSE -> {
                val callbacks = object : Application.ActivityLifecycleCallbacks {
                    override fun onActivityResumed(a: Activity) {
                        // The callbacks fire for every activity in the application, and the
                        // identity check keeps only the page's own.
                        if (a === activity && event == EVENT_PAGE_RESUME) bridge.sendEvent(event)
                    }
                    override fun onActivityPaused(a: Activity) {
                        if (a === activity && event == EVENT_PAGE_PAUSE) bridge.sendEvent(event)
                    }
                    override fun onActivityCreated(a: Activity, b: Bundle?) {}
                    override fun onActivityStarted(a: Activity) {}
                    override fun onActivityStopped(a: Activity) {}
                    override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
                    override fun onActivityDestroyed(a: Activity) {}
                }
                bridge._activityLifecycleObservers.add(callbacks)
                activity.application.registerActivityLifecycleCallbacks(callbacks)
            }
            else -> bridge.reply("addEventListener", LLWebJSBridge.ERR_PARAMS)
        }
    }
}

/** Drops every listener the page added; runs when the page's activity is destroyed. */
fun deleteEventListenerExt(bridge: LLWebJSBridge) {
    // Both lists are cleared after unregistering, so a second call has nothing left to remove.
    bridge._appLifecycleEventObservers.forEach { ProcessLifecycleOwner.get().lifecycle.removeObserver(it) }
    bridge._appLifecycleEventObservers.clear()
    bridge._activityLifecycleObservers.forEach { bridge.activity.application.unregisterActivityLifecycleCallbacks(it) }
    bridge._activityLifecycleObservers.clear()
}

/*
 * Exposes the application, the game Activity and the top Activity, the last two as StateFlows, and
 * offers ways to close SDK pages or go back to the game. A single lazily created SDKUIStateImpl
 * backs both instance and getInstance.
 */
package com.galnotra.sdk.lifecycle

import android.app.Activity
import android.app.Application
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.flow.StateFlow

/**
 * SDK 界面状态：游戏 Activity、栈顶 Activity 与 SDK 页面的管理
 */
interface SDKUIState {
    fun getApplication(): Application?

    fun requireApplication(): Application =
        getApplication() ?: throw IllegalStateException("SDKUIState has no application yet")

    /**
     * This is a snapshot of the flow's current value; collect the flow to follow later changes.
     */
    fun getGameActivity(): Activity? = getGameActivityState().value

    fun setGameActivity(activity: Activity?)

    fun getGameActivityState(): StateFlow<Activity?>

    fun getTopActivity(): Activity? = getTopActivityState().value

    fun getTopActivityState(): StateFlow<Activity?>

    fun observeActivityLifecycle(activity: Activity): StateFlow<Lifecycle.State>

    fun finishAllSdkActivities(): Int

    fun finishAbove(target: Activity): Boolean

    fun returnToGameActivity(): Boolean

    companion object {
        /**
         * by lazy builds the one implementation on first access and, by default, synchronizes that
         * first creation.
         */
        internal val internal: SDKUIStateImpl by lazy { SDKUIStateImpl() }

        @get:JvmName("instance")
        val instance: SDKUIState
            get() = internal

        fun getInstance(): SDKUIState = internal
    }
}

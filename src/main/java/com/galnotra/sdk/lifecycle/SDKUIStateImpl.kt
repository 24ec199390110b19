/*
 * Tracks the app's activities through Application.ActivityLifecycleCallbacks and offers navigation
 * helpers built on that record. After create registers the callbacks, onActivityCreated and
 * onActivityResumed move an activity to the head of a deque, and onActivityDestroyed removes it.
 * The head is mirrored into the top-activity StateFlow, and each tracked activity also has its own
 * lifecycle StateFlow. finishAllSdkActivities, finishAbove and returnToGameActivity read a copy of
 * the deque and must run on the main thread; called from another thread, they repost themselves
 * and return at once. returnToGameActivity ends in finishAbove when the game activity shares the
 * top activity's task.
 */
package com.galnotra.sdk.lifecycle

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import com.galnotra.sdk.common.util.LLog
import java.util.ArrayDeque
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * 游戏 UI 状态管理组件
 * 注册 ActivityLifecycleCallbacks 并提供给外部模块
 */
internal class SDKUIStateImpl : SDKUIState, Application.ActivityLifecycleCallbacks {
    private val TAG = "SDKUIState"

    /**
     * Stays null until create is called.
     */
    private var _application: Application? = null
    override fun getApplication(): Application? = _application

    // 统一存储所有 Activity
    private val _activityStack = ArrayDeque<Activity>()

    // 游戏 Activity，独立状态
    private val _gameActivityState = MutableStateFlow<Activity?>(null)
    override fun getGameActivityState(): StateFlow<Activity?> = _gameActivityState

    // 栈顶 Activity（可能是 SDK Activity），独立状态
    private val _topActivityState = MutableStateFlow<Activity?>(null)
    override fun getTopActivityState(): StateFlow<Activity?> = _topActivityState

    /**
     * An entry is added on create or resume, or by observeActivityLifecycle for an activity
     * already in the deque. It is set to DESTROYED and then removed when the activity is
     * destroyed, so collectors see the final state.
     */
    private val _activityLifecycleStates: MutableMap<Activity, MutableStateFlow<Lifecycle.State>> =
        mutableMapOf()

    /**
     * Built on first use without locking, and used only to repost calls onto the main thread.
     */
    private val mainHandler by lazy(LazyThreadSafetyMode.NONE) { Handler(Looper.getMainLooper()) }

    override fun setGameActivity(activity: Activity?) {
        try {
            // Only callers set this; onActivityDestroyed clears it when that same instance is
            // destroyed.
            _gameActivityState.value = activity
        } catch (throwable: Throwable) {
            LLog.w(TAG, "setGameActivity error!", throwable)
        }
    }

    /**
     * Returns the stored flow when one exists. An activity in the deque that is not yet tracked
     * gets a new stored flow starting at RESUMED. An activity not in the deque gets a detached
     * DESTROYED flow that is never stored, so later callbacks do not update it.
     */
    override fun observeActivityLifecycle(activity: Activity): StateFlow<Lifecycle.State> {
        return try {
            // 如果已经跟踪，直接返回
            val existing = _activityLifecycleStates[activity]
            if (existing != null) return existing

            // 检查 Activity 是否仍在栈中
            if (!_activityStack.contains(activity)) {
                // Activity 已被销毁，返回 DESTROYED 状态的 Flow
                return MutableStateFlow(Lifecycle.State.DESTROYED)
            }

            // 初始化为 RESUMED（Activity 在栈中通常处于 RESUMED 或接近）
            MutableStateFlow(Lifecycle.State.RESUMED).also { newFlow ->
                _activityLifecycleStates[activity] = newFlow
            }
        } catch (throwable: Throwable) {
            LLog.w(TAG, "observeActivityLifecycle error!", throwable)
            MutableStateFlow(Lifecycle.State.DESTROYED)
        }
    }

    override fun finishAllSdkActivities(): Int {
        // Off the main thread this returns 0 right away, even though the finishes still happen
        // later on the main thread.
        if (!ensureMainThread("finishAllSdkActivities")) {
            mainHandler.post { finishAllSdkActivities() }
            return 0
        }
        var count = 0
        try {
            // Loops over a copy, so changes to the deque during the loop do not affect it.
            val snapshot = _activityStack.toList()
            snapshot.forEach { a ->
                if (a is SDKInternalActivity && !a.isFinishing) {
                    try {
                        a.finish()
                        count++
                    } catch (ex: Throwable) {
                        LLog.w(TAG, "finishAllSdkActivities: finish failed, activity=$a", ex)
                    }
                }
            }
            return count
        } catch (throwable: Throwable) {
            LLog.w(TAG, "finishAllSdkActivities error!", throwable)
            return 0
        }
    }

    override fun finishAbove(target: Activity): Boolean {
        // Off the main thread this reports true before any work is done.
        if (!ensureMainThread("finishAbove")) {
            mainHandler.post { finishAbove(target) }
            return true
        }

        val top = getTopActivity() ?: return false
        // Only works within the task of the current top activity.
        if (top.taskId != target.taskId) {
            return false
        }

        try {
            val snapshotList: List<Activity> = _activityStack.toList()
            // Index 0 is the most recent activity. With the deque [C, B, A] and target A,
            // targetIndex is 2, so C and B are asked to finish.
            val targetIndex = snapshotList.indexOf(target)
            // 若目标不在栈中，返回失败
            if (targetIndex < 0) return false

            // Becomes true only when at least one finish() call succeeds. The result is true if
            // something was finished or the target is already on top. It is false if every
            // activity above the target was already finishing.
            var requested = false
            // 从头部（更上层）到目标：C, B ...
            for (i in 0 until targetIndex) {
                val abovePart = snapshotList[i]
                if (abovePart == target) continue
                if (!abovePart.isFinishing) {
                    try {
                        abovePart.finish()
                        requested = true
                    } catch (ex: Throwable) {
                        LLog.w(TAG, "finishAbove: finish failed, activity=$abovePart", ex)
                    }
                }
            }
            // 目标已在栈顶或目标即为顶，也算成功
            return requested || targetIndex == 0
        } catch (throwable: Throwable) {
            LLog.w(TAG, "finishAbove error!", throwable)
        }
        return false
    }

    override fun returnToGameActivity(): Boolean {
        if (!ensureMainThread("returnToGameActivity")) {
            mainHandler.post { returnToGameActivity() }
            return true
        }

        // Both the game activity and a top activity are required before any navigation is tried.
        val game = getGameActivity()
        if (game == null) {
            LLog.d(TAG, "returnToGameActivity: gameActivity == null")
            return false
        }

        val top = getTopActivity() ?: run {
            LLog.d(TAG, "returnToGameActivity: topActivity == null")
            return false
        }

        try {
            val app = requireApplication()
            // The launch mode comes from the manifest through PackageManager. If that lookup
            // throws, the activity is treated as not singleTask.
            val isSingleTask = try {
                val nameComponent = ComponentName(app, game.javaClass)
                val ai = app.packageManager.getActivityInfo(nameComponent, 0)
                ai.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
            } catch (e: Throwable) {
                LLog.w(
                    TAG,
                    "returnToGameActivity: read launchMode failed, treat as non-singleTask",
                    e
                )
                false
            }

            if (isSingleTask) {
                try {
                    // From an application context, NEW_TASK is required to start an activity.
                    // CLEAR_TOP with SINGLE_TOP brings an existing instance forward and clears the
                    // activities above it.
                    val intent = Intent(app, game.javaClass).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                    // Once startActivity returns without throwing, this path reports success
                    // whatever the deque holds.
                    app.startActivity(intent)
                    return true
                } catch (e: Throwable) {
                    LLog.w(TAG, "returnToGameActivity: startActivity failed", e)
                    return false
                }
            }

            // 非 SINGLE_TASK：若目标不在栈中，明确返回 false
            val inStack = _activityStack.toList().contains(game)
            // Without singleTask, going back only works by finishing activities above an instance
            // that is still tracked.
            if (!inStack) {
                LLog.d(
                    TAG,
                    "returnToGameActivity: gameActivity not in stack, game=${game.javaClass.name}"
                )
                return false
            }

            // 目标在栈内：跨任务的非 SINGLE_TASK 不支持，明确失败
            if (top.taskId != game.taskId) {
                // finishAbove only finishes activities inside one deque order, so an activity in
                // another task cannot be reached by finishing others.
                LLog.d(
                    TAG,
                    "returnToGameActivity: cross-task not supported for non-singleTask, topTask=${top.taskId}, gameTask=${game.taskId}"
                )
                return false
            }

            // finishAbove checks the main thread and the task again, and supplies the final
            // result.
            return finishAbove(game)
        } catch (throwable: Throwable) {
            LLog.w(TAG, "returnToGameActivity error!", throwable)
        }
        return false
    }

    /**
     * The callbacks only fire after registration here, so activities created earlier never enter
     * the deque.
     */
    fun create(application: Application) {
        try {
            _application = application
            application.registerActivityLifecycleCallbacks(this)
        } catch (throwable: Throwable) {
            LLog.w(TAG, "create error!", throwable)
        }
    }

    fun destroy() {
        try {
            _application?.unregisterActivityLifecycleCallbacks(this)
            // Callbacks are unregistered before this thread check. So when destroy is called off
            // the main thread, the deque and top flow are left as they are. The game activity and
            // lifecycle map are not cleared on either path.
            if (!ensureMainThread("destroy")) return
            _activityStack.clear()
            _topActivityState.value = null
        } catch (throwable: Throwable) {
            LLog.w(TAG, "destroy error!", throwable)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        try {
            // Removing before addFirst keeps each activity in the deque at most once.
            _activityStack.remove(activity)
            _activityStack.addFirst(activity)
            // The head just added becomes the top activity.
            _topActivityState.value = _activityStack.peekFirst()
            // getOrPut keeps an existing flow, so anyone collecting it from
            // observeActivityLifecycle keeps getting updates.
            _activityLifecycleStates.getOrPut(activity) { MutableStateFlow(Lifecycle.State.CREATED) }.value =
                Lifecycle.State.CREATED
        } catch (throwable: Throwable) {
            LLog.w(TAG, "onActivityCreated error!", throwable)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        try {
            // Only tracked activities are updated. Started maps to STARTED, paused steps back to
            // STARTED, and stopped to CREATED, following the order of Lifecycle states.
            _activityLifecycleStates[activity]?.value = Lifecycle.State.STARTED
        } catch (throwable: Throwable) {
            LLog.w(TAG, "onActivityStarted error!", throwable)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        try {
            _activityStack.remove(activity)
            _activityStack.addFirst(activity)
            // Example: with the deque [B, A], resuming A makes it [A, B] and sets top to A.
            _topActivityState.value = _activityStack.peekFirst()
            _activityLifecycleStates.getOrPut(activity) { MutableStateFlow(Lifecycle.State.RESUMED) }.value =
                Lifecycle.State.RESUMED
        } catch (throwable: Throwable) {
            LLog.w(TAG, "onActivityResumed error!", throwable)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        try {
            _activityLifecycleStates[activity]?.value = Lifecycle.State.STARTED
        } catch (throwable: Throwable) {
            LLog.w(TAG, "onActivityPaused error!", throwable)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        try {
            _activityLifecycleStates[activity]?.value = Lifecycle.State.CREATED
        } catch (throwable: Throwable) {
            LLog.w(TAG, "onActivityStopped error!", throwable)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        try {
            // This drops the activity from the deque. Its lifecycle entry is then set to DESTROYED
            // and removed below.
            _activityStack.remove(activity)
            // The next head becomes top, or null once the deque is empty.
            _topActivityState.value = _activityStack.peekFirst()

            // 清理游戏 Activity 引用
            if (getGameActivityState().value === activity) {
                // Compared by identity, so only the exact instance stored as the game activity is
                // cleared.
                _gameActivityState.value = null
            }

            // 更新生命周期状态并清理跟踪
            _activityLifecycleStates.remove(activity)?.value = Lifecycle.State.DESTROYED
        } catch (throwable: Throwable) {
            LLog.w(TAG, "onActivityDestroyed error!", throwable)
        }
    }

    private fun ensureMainThread(api: String): Boolean {
        // Compares the main looper's thread with the calling thread.
        if (Looper.getMainLooper().thread != Thread.currentThread()) {
            LLog.w(TAG, "$api must be called on main thread")
            return false
        }
        return true
    }
}

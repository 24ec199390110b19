/*
 * Keeps a process-wide map from task ID to FauUploadTask, backed by ConcurrentHashMap so any
 * thread can register, look up and remove tasks.
 */
package com.galnotra.sdk.gamekit.fau

import java.util.concurrent.ConcurrentHashMap

/**
 * 进程内全局 taskId -> task 表
 */
object FauUploadTaskRegistry {
    private val tasks = ConcurrentHashMap<String, FauUploadTask>()

    fun register(task: FauUploadTask) {
        // A task whose ID is already present replaces the older entry.
        tasks[task.taskId] = task
    }

    fun get(taskId: String): FauUploadTask? = tasks[taskId]

    fun remove(taskId: String) {
        tasks.remove(taskId)
    }

    /** 仅联调/测试用 */
    fun clearForTest() {
        tasks.clear()
    }
}

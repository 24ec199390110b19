/*
 * Keeps the most recently recorded collection candidate in memory. It reads and writes the agreed
 * createTime baseline through a lazily created KVStorage. record only replaces the candidate and
 * sets the debug status, leaving any upload decision to callers.
 */
package com.galnotra.sdk.common.offline.log

import com.galnotra.sdk.common.util.KVStorage
import com.galnotra.sdk.common.util.LLog

/**
 * 旁路采集存取层：持有候选采集对象与已同意的 createTime 基线。
 */
internal object ClientLogCollectStore {

    private const val TAG = "ClientLogCollector"
    private const val SP_NAME = "client_log_collect.state"
    private const val KEY_CREATE_TIME = "client_log_upload_create_time"

    /** 最近一次记录的采集对象。 */
    @Volatile
    var recorded: ClientLogCollectInfo? = null
        private set

    @Volatile
    private var lastStatusForDebug: String = "未触发"

    // The callers use the accessor form.
    fun getLastStatusForDebug(): String = lastStatusForDebug

    fun setLastStatusForDebug(status: String) {
        lastStatusForDebug = status
    }

    /**
     * Read from storage on each access, with null as the fallback default.
     */
    val baseline: String?
        get() = storage.getString(KEY_CREATE_TIME, null)


    private val storage: KVStorage by lazy {
        KVStorage(SP_NAME)
    }

    /**
     * 记录候选采集对象（可为 null，会覆盖旧候选）；不在此做任何上报决策。
     */
    fun record(info: ClientLogCollectInfo?) {
        recorded = info
        LLog.i(TAG, "onResponse hasInfo=${info != null} createTime=${info?.createTime}")
        // A null info clears the candidate but leaves the previous debug status unchanged.
        if (info != null) {
            lastStatusForDebug = "已记录候选（待同意）"
        }
    }

    /** 推进并持久化已同意的 createTime 基线。 */
    fun updateBaseline(createTime: String?) {
        storage.edit().putString(KEY_CREATE_TIME, createTime).commit()
    }

}

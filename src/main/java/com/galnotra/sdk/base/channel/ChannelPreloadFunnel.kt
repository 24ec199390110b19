/*
 * Reports the steps of a channel pre-download as actions of one FunnelTrace funnel: begin and
 * finish calls bracket the info query and each file copy, and a deletion is one action.
 */
package com.galnotra.sdk.base.channel

import com.galnotra.sdk.base.report.FunnelTrace
import com.galnotra.sdk.base.report.Trace

/**
 * 渠道预下载漏斗埋点：查询、拷贝与删除预下载文件；code 0 成功，其余失败，msg 为原因
 */
object ChannelPreloadFunnel {
    private const val FUNNEL = "channel_preload_funnel"

    fun beginGetPredownloadInfo() {
        FunnelTrace.newAction(FUNNEL, "begin_get_predownload_info").report()
    }

    fun finishGetPredownloadInfo(code: Int, msg: String? = null) {
        FunnelTrace.newAction(FUNNEL, "finish_get_predownload_info").result(code, msg).report()
    }

    /**
     * Begin and finish of a copy carry the same file_name and params attributes.
     */
    fun beginCopyPredownload(fileName: String, params: String?) {
        FunnelTrace.newAction(FUNNEL, "begin_copy_predownload")
            .putAttribute("file_name", fileName)
            .putAttribute("params", params)
            .report()
    }

    fun finishCopyPredownload(fileName: String, code: Int, msg: String? = null, params: String? = null) {
        FunnelTrace.newAction(FUNNEL, "finish_copy_predownload")
            .putAttribute("file_name", fileName)
            .putAttribute("params", params)
            .result(code, msg)
            .report()
    }

    /**
     * success goes out as the text true or false.
     */
    fun deletePredownloadResource(fileId: String?, success: Boolean) {
        FunnelTrace.newAction(FUNNEL, "delete_predownload_resource")
            .putAttribute("file_id", fileId)
            .putAttribute("success", success.toString())
            .report()
    }

    /**
     * Adds code as text and msg as given to the trace, so every finish action carries both
     * attributes.
     */
    private fun Trace.result(code: Int, msg: String?): Trace =
        putAttribute("code", code.toString()).putAttribute("msg", msg)
}

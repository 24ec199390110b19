package com.galnotra.sdk.base.ui

import android.content.res.Configuration

/**
 * 由 [ResponsiveModalController] 通知的 fragment 刷新接口：
 * [onResponsiveConfigChanged] 仅在窗口 bucket 变化时调用。
 */
internal interface ResponsiveRefreshable {
    /**
     * Called after the host's onRefresh, only when the bucket changed.
     */
    fun onResponsiveConfigChanged(newConfig: Configuration)

    /** 每次配置变更、面板宽度写完后调用；默认不做处理。 */
    fun onResponsiveDialogWidthChanged(@Suppress("UNUSED_PARAMETER") newConfig: Configuration) {}
}

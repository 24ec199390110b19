/*
 * Keeps a dialog panel's ConstraintLayout max width in step with the window configuration and
 * passes each change on to fragments. applyInitialWidth is called once to write the starting
 * width; if the window's size bucket already differs from the one read at construction, it posts a
 * call to onConfigChanged. onConfigChanged writes the width and notifies ResponsiveRefreshable
 * fragments on every call. Only when the bucket changes does it store the new bucket, run
 * onRefresh with a ResponsiveResolver, and then call onResponsiveConfigChanged. currentBucket is
 * the state both entry points share.
 */
package com.galnotra.sdk.base.ui

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.galnotra.sdk.common.util.LLog

/**
 * 弹窗 / Activity 内容区宽度的断点感知控制器：按窗口 config 写 [dialogPanel] 的最大宽度，
 * 并把配置变更转发给实现了 [ResponsiveRefreshable] 的 fragment。
 *
 * 面板最大宽度由 [widthMaxPx] 计算（默认 [modalDialogWidthPx]）；按 `smallestScreenWidthDp`
 * 划分的 bucket（[bucketOf]）变化时才调用 [onRefresh] 并做整屏原地刷新。
 */
internal class ResponsiveModalController(
    private val host: Context,
    private val dialogPanel: View? = null,
    private val logName: String = host.javaClass.simpleName,
    private val widthMaxPx: (Configuration) -> Int = ::modalDialogWidthPx,
    private val onRefresh: (ResponsiveResolver) -> Unit = {},
) {

    // Seeded from the host's resources configuration rather than the window configuration, so the
    // first comparison in applyInitialWidth can find a mismatch.
    private var currentBucket: Int = bucketOf(host.resources.configuration.smallestScreenWidthDp)

    /** 按当前窗口 config 写宽度；bucket 与构造时不同则 post 一次 [onConfigChanged]。 */
    fun applyInitialWidth() {
        val config = currentWindowConfiguration(host)
        applyDialogWidth(config)
        // For example, resources with sw 600 (bucket 2) and a window with sw 400 (bucket 1) fall
        // through, and a refresh is posted.
        if (bucketOf(config.smallestScreenWidthDp) == currentBucket) return
        (dialogPanel ?: (host as? Activity)?.window?.decorView)?.post {
            onConfigChanged(currentWindowConfiguration(host))
        }
    }

    /** 处理配置变更：每次都写宽度并通知 fragment，bucket 变化时再整体刷新。 */
    fun onConfigChanged(newConfig: Configuration) {
        // 宽度、fragment 通知与 [ResponsiveResolver] 共用这份窗口 config 快照。
        val windowConfig = currentWindowConfiguration(host, newConfig)
        applyDialogWidth(windowConfig)
        // Runs before the bucket check, so fragments see every width change, including ones that
        // stay within the same bucket.
        for (fragment in fragments()) (fragment as? ResponsiveRefreshable)?.onResponsiveDialogWidthChanged(windowConfig)
        val bucket = bucketOf(windowConfig.smallestScreenWidthDp)
        LLog.i(
            "LilithResponsive",
            "$logName.onConfigChanged sw=${windowConfig.smallestScreenWidthDp} w=${windowConfig.screenWidthDp} h=${windowConfig.screenHeightDp} " +
                "(event w=${newConfig.screenWidthDp}) bucket $currentBucket->$bucket${if (bucket == currentBucket) " (短路不刷)" else ""}",
        )
        if (bucket == currentBucket) return
        // Updated before the refresh callbacks, so the same bucket won't trigger a second refresh.
        currentBucket = bucket
        onRefresh(ResponsiveResolver(host, windowConfig))
        // Fragments are refreshed after onRefresh has rebuilt the host.
        for (fragment in fragments()) (fragment as? ResponsiveRefreshable)?.onResponsiveConfigChanged(windowConfig)
    }

    /** host 为 FragmentActivity 时取其 supportFragmentManager 中的 fragment，否则为空列表。 */
    private fun fragments(): List<Fragment> = (host as? FragmentActivity)?.supportFragmentManager?.fragments.orEmpty()

    companion object {
        /** 断点 bucket：按 `smallestScreenWidthDp` 以 320/600 为界分为 0/1/2 三级。 */
        private fun bucketOf(smallestScreenWidthDp: Int): Int = when {
            // Worked values: sw 319 gives bucket 0, sw 320 to 599 gives bucket 1, and sw 600 or
            // more gives bucket 2.
            smallestScreenWidthDp >= 600 -> 2
            smallestScreenWidthDp >= 320 -> 1
            else -> 0
        }
    }

    private fun applyDialogWidth(config: Configuration) {
        // Without a panel, no width is written, but onConfigChanged still notifies fragments.
        val panel = dialogPanel ?: return
        // 只改 matchConstraintMaxWidth，再重设 layoutParams 使其生效。
        val maxPx = widthMaxPx(config)
        // The dp figure uses integer division, for example 960px at 480 dpi gives 320dp.
        LLog.i("LilithResponsive", "$logName.applyDialogWidth w=${config.screenWidthDp} h=${config.screenHeightDp} dpi=${config.densityDpi} -> ${maxPx}px(~${maxPx * 160 / config.densityDpi}dp) panel=${panel.hashCode()}")
        (panel.layoutParams as ConstraintLayout.LayoutParams).matchConstraintMaxWidth = maxPx
        panel.layoutParams = panel.layoutParams
    }
}

/*
 * Builds the extra section of the diagnostic dialog as a vertical layout.
 */
package com.galnotra.sdk.common.diagnostic

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.galnotra.sdk.base.ui.R

/**
 * 诊断弹窗的附加区域：有 [exporter] 时放一个“导出日志”按钮，否则为空容器。
 */
class DiagnosticViewExtension(private val exporter: DiagnosticXLogExporter?) {

    fun getContainer(context: Context): View {
        val container = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // With no exporter the empty container returns at once, so callers always get a view to
        // add.
        val exporter = exporter ?: return container
        container.addView(Button(context).apply {
            setText(R.string.lilith_sdk_diagnostic_export_log)
            // The click exports with the context the container was built with.
            setOnClickListener { exporter.export(context) }
        })
        return container
    }
}

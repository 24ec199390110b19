/*
 * Shows a diagnostic alert with SDK info, an XLog export view, and copy and cancel buttons, and
 * wires a view so that every sixth click opens it. Both services are looked up through
 * ServiceManager on each read, and nothing is shown when no info is available.
 */
package com.galnotra.sdk.base.ui

import android.content.Context
import android.view.View
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.util.copyToClipboard
import com.galnotra.sdk.common.diagnostic.DiagnosticInfoProvider
import com.galnotra.sdk.common.diagnostic.DiagnosticViewExtension
import com.galnotra.sdk.common.diagnostic.DiagnosticXLogExporter
import kotlin.properties.ReadOnlyProperty

/**
 * 多次点击打开的诊断对话框
 */
object DiagnosticDialogHelper {

    /**
     * The delegate's lambda runs on every read, so each access asks ServiceManager again instead
     * of caching the result; null means no provider is registered.
     */
    private val diagnosticInfoProvider by ReadOnlyProperty<Any?, DiagnosticInfoProvider?> { _, _ ->
        ServiceManager.getInstance().get(DiagnosticInfoProvider::class.java, null)
    }
    private val diagnosticXLogExporter by ReadOnlyProperty<Any?, DiagnosticXLogExporter?> { _, _ ->
        ServiceManager.getInstance().get(DiagnosticXLogExporter::class.java, null)
    }

    /**
     * 显示诊断信息对话框
     */
    fun show(context: Context) {
        val sdkInfo = diagnosticInfoProvider?.getSDKInfo(context)
        // Both a missing provider and null or empty info end here without showing a dialog.
        if (sdkInfo.isNullOrEmpty()) return

        val xlogAction = DiagnosticViewExtension(diagnosticXLogExporter).getContainer(context)

        Alert.Builder(context)
            .setMessage(sdkInfo)
            .setView(xlogAction)
            .setPositiveButton(R.string.lilith_park_sdk_uiless_dialog_copy) { _, _ ->
                context.copyToClipboard(sdkInfo)
            }
            .setCancelButton()
            .show()
    }

    /**
     * 给 View 设置连续点击六次打开诊断对话框
     */
    fun attach(view: View) {
        // The counter lives in this listener's closure, so each attached view counts on its own.
        // Clicks one to five do nothing; the sixth resets the count to 0 and opens the dialog.
        var clickCount = 0
        // Replaces any click listener the view already had.
        view.setOnClickListener {
            clickCount++
            if (clickCount == 6) {
                clickCount = 0
                show(view.context)
            }
        }
        view.isFocusable = false
    }

}

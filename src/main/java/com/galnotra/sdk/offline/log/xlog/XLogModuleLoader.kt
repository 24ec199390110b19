/*
 * Registers two services with ServiceManager when the module loads: the diagnostic info provider
 * and an exporter for the offline log. The exporter zips the log through XLogFactory and opens the
 * system share chooser for the zip. If no zip is produced, the export does nothing.
 */
package com.galnotra.sdk.offline.log.xlog

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.galnotra.sdk.base.spi.ModuleLoader
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.ServiceProvider
import com.galnotra.sdk.common.diagnostic.DiagnosticInfoProvider
import com.galnotra.sdk.common.diagnostic.DiagnosticInfoProviderImpl
import com.galnotra.sdk.common.diagnostic.DiagnosticXLogExporter
import com.galnotra.sdk.common.offline.log.XLogFactory
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.provider.LilithShareProvider

/**
 * The log module: registers what the hidden diagnostic dialog shows, the SDK info and the export
 * of the offline log.
 */
class XLogModuleLoader : ModuleLoader {
    override fun load(context: SDKContext) {
        ServiceManager.getInstance().put(ServiceProvider(DiagnosticInfoProvider::class.java, value = DiagnosticInfoProviderImpl()))
        ServiceManager.getInstance().put(ServiceProvider(DiagnosticXLogExporter::class.java, value = XLogExporter))
    }

    /** Zips the offline log and hands the zip to the system share sheet. */
    private object XLogExporter : DiagnosticXLogExporter {
        override fun export(context: Context) {
            val zip = XLogFactory.getInstance().zipLog(context, "xlog_export") ?: return
            // A content URI lets the receiving app read the zip without file-system access.
            val uri = LilithShareProvider.getUriForFile(context, context.packageName + ".lilith_file_provider", zip)
            val send = Intent(Intent.ACTION_SEND).setType("application/zip").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(Intent.createChooser(send, null).apply {
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK, or Android throws.
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }
}

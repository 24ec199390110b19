/*
 * Sealed root of both DAP event types, each holding optional mutable string params.
 */
package com.galnotra.sdk.report.dap

sealed class DapBaseEvent(
    var params: Map<String, String>? = null
)

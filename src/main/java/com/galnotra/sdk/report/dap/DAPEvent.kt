/*
 * Event that carries only its name, plus the inherited optional params.
 */
package com.galnotra.sdk.report.dap

data class DAPEvent(val eventName: String) : DapBaseEvent()

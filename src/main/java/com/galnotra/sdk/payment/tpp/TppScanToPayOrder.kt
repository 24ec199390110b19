/*
 * Scan-to-pay order delivered through scanCallbackRegistry: code, number, ttl.
 */
package com.galnotra.sdk.payment.tpp

class TppScanToPayOrder(val qrCode: String, val orderNo: String, val ttl: Long)

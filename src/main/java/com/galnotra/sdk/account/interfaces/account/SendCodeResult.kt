/*
 * Holds the length and CodeFormat reported for a sent code.
 */
package com.galnotra.sdk.account.interfaces.account

class SendCodeResult(
    val length: Int,
    val format: CodeFormat
)

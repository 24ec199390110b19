/*
 * Immutable holder pairing an app uid and account token with a lilithId and lilithToken.
 */
package com.galnotra.sdk.account.interfaces.account

class BindFailResult(
        val appUid: Long,
        val accountToken: String,
        val lilithId: Long,
        val lilithToken: String,
)

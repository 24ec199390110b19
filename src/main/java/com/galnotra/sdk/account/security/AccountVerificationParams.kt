/*
 * Bundles a verification type with optional notice area, title and description text.
 */
package com.galnotra.sdk.account.security

class AccountVerificationParams(
  val type: AccountVerificationType,
  val notifyArea: String?,
  val title: String?,
  val description: String?
)

/*
 * Environment the SDK runs against; LLHConfiguration defaults to PRODUCTION.
 */
package com.galnotra.sdk.base.model

enum class LLHSDKEnvironment { PRODUCTION, STAGING }

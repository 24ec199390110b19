/*
 * Keeps one boolean per agreement id and version in a private SharedPreferences file. When
 * SDKConfig has no context, every read gives false and every write is dropped.
 */
package com.galnotra.sdk.compliance.useragreement.internal

import android.content.Context
import android.content.SharedPreferences
import com.galnotra.sdk.base.config.SDKConfig

/**
 * 用户对各协议（id + 版本）的接受记录
 */
internal object UserAgreementStateStore {
    private const val SP_NAME = "lilith_sdk_user_agreement"

    private fun prefs(): SharedPreferences? =
        SDKConfig.getContext()?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    /**
     * A null id becomes empty: id "terms" with version 3 gives "terms#3", and a null id gives
     * "#3".
     */
    private fun key(id: String?, version: Long) = "${id.orEmpty()}#$version"

    fun hasAnyRecord(): Boolean = prefs()?.all?.isNotEmpty() ?: false

    /**
     * Only values stored as true count, so a declined record alone gives false.
     */
    fun hasAnyAcceptRecord(): Boolean = prefs()?.all?.values?.any { it == true } ?: false

    fun didUserAccept(id: String?, version: Long): Boolean = prefs()?.getBoolean(key(id, version), false) ?: false

    /**
     * True when records of this agreement id exist, all of an older version.
     */
    fun isNewVersion(id: String?, version: Long): Boolean {
        // Each key is split at its last '#'. With records terms#2 and terms#3, version 4 gives
        // true and version 3 gives false; no record of the id gives false.
        val versions = prefs()?.all?.keys
            ?.filter { it.substringBeforeLast('#') == id.orEmpty() }
            ?.mapNotNull { it.substringAfterLast('#').toLongOrNull() }
            .orEmpty()
        return versions.isNotEmpty() && versions.all { it < version }
    }

    fun setUserAccepted(id: String?, version: Long, accepted: Boolean) {
        prefs()?.edit()?.putBoolean(key(id, version), accepted)?.apply()
    }
}

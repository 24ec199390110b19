/*
 * Immutable data class holding a third-party user's id, name, email, avatar and silhouette flag.
 */
package com.galnotra.sdk.account.interfaces.account

data class ThirdUserInfo(
    val open_id: String,
    val name: String,
    val email: String,
    val avatar: String,
    val is_silhouette: Boolean
)

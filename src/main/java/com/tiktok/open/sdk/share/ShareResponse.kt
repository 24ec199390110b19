/*
 * The outcome of a share request, as a Base.Response carrying state, error codes and optional
 * extras.
 */
package com.tiktok.open.sdk.share

import android.os.Bundle
import com.tiktok.open.sdk.core.model.Base

data class ShareResponse(
    val state: String?,
    override val errorCode: Int,
    val subErrorCode: Int?,
    override val errorMsg: String?,
    override val extras: Bundle? = null
): Base.Response() {
    /**
     * Every instance has the value 4, whatever the constructor arguments are.
     */
    override val type: Int = 4
}

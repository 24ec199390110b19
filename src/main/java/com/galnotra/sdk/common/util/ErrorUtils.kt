package com.galnotra.sdk.common.util

import com.galnotra.sdk.common.constant.ErrorConstants

object ErrorUtils {

    /**
     * True for the server codes that reject the login token: an illegal token (107) and a game
     * token that fails authentication (11404).
     */
    @JvmStatic
    fun isTokenInvalidError(errCode: Int): Boolean {
        return errCode == ErrorConstants.ERR_SERVER_TOKEN_ILLEGAL ||
                errCode == ErrorConstants.ERR_SERVER_VALIDATE_APP_TOKEN_FAIL
    }
}

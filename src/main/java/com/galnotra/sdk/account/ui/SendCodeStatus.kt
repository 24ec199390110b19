package com.galnotra.sdk.account.ui

import com.galnotra.sdk.account.interfaces.account.SendCodeResult

/**
 * What a verification-code send gave: the code format and the wait before the next send, an
 * error answered by the server, or a failure without an answer (network, unknown).
 */
sealed class SendCodeStatus {
    class Success(val data: SendCodeResult, val nextSendLimitSec: Int) : SendCodeStatus()

    class ResultError(val result: Result) : SendCodeStatus() {
        class Result(val code: Int, val message: String)
    }

    object Failure : SendCodeStatus()
}

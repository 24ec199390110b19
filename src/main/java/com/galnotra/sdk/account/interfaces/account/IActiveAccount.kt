/*
 * Reactivates a refused account; success carries the params that log it in again.
 */
package com.galnotra.sdk.account.interfaces.account

import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

interface IActiveAccount {
    fun activeAccount(callback: ResultCallback<ActiveAccountResult, Unit>?): Task
}

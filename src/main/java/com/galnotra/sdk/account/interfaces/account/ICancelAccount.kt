/*
 * Takes two strings, name and id, and reports only success or failure.
 */
package com.galnotra.sdk.account.interfaces.account

import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

interface ICancelAccount {
    fun cancelAccount(name: String?, id: String?, callback: ResultCallback<Unit, Unit>?): Task
}

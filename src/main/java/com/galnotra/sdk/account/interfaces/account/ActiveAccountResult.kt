package com.galnotra.sdk.account.interfaces.account

import com.galnotra.sdk.account.interfaces.bean.AutoLoginParams

/**
 * The result of activating an account: the params that log it in again.
 */
class ActiveAccountResult(val loginParams: AutoLoginParams)

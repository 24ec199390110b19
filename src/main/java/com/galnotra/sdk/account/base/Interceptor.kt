package com.galnotra.sdk.account.base

/**
 * One step of a [Chain]: it may change the request, hand it on with [Chain.proceed], and look at or
 * replace the response; the last interceptor answers without proceeding.
 */
interface Interceptor<Req, Resp, Ctx> {
    suspend fun intercept(request: Req, chain: Chain<Req, Resp, Ctx>): Resp
}

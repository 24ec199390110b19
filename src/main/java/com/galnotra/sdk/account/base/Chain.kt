package com.galnotra.sdk.account.base

/**
 * 拦截器调用链
 * 对于每个拦截器，可以
 *  1. 对Request进行前置处理
 *  2. 进行拦截
 *  3. 调用proceed
 *  4. 获取到Response，进行后置处理。
 *
 * @param context 上下文信息
 * @param interceptors 拦截器列表
 * @param interceptorIdx 当前拦截器的索引
 */
class Chain<Req, Resp, Ctx>(
    val context: Ctx,
    private val interceptors: List<Interceptor<Req, Resp, Ctx>>,
    private val interceptorIdx: Int = 0
) {


    /**
     * Each call builds a fresh Chain at the next index, so an interceptor can call proceed
     * repeatedly to rerun everything after it.
     */
    suspend fun proceed(request: Req): Resp {
        // The last interceptor must not call proceed; going past the end throws.
        if (interceptorIdx >= interceptors.size) {
            throw IndexOutOfBoundsException("interceptorIdx >= interceptors.size")
        }
        return interceptors[interceptorIdx].intercept(request, Chain(context, interceptors, interceptorIdx + 1))
    }
}

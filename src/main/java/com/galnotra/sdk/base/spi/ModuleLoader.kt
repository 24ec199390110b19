package com.galnotra.sdk.base.spi

import com.galnotra.sdk.context.SDKContext

/**
 * 模块加载器：SDK 初始化时向 [ServiceManager] 注册本模块的服务
 */
interface ModuleLoader {
    fun load(context: SDKContext)
}

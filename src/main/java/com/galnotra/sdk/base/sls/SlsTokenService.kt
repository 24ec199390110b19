package com.galnotra.sdk.base.sls

import com.galnotra.sdk.sls.RefreshType
import com.galnotra.sdk.sls.SLSCallbackInfo

/**
 * sLS Token 服务接口。
 */
interface SlsTokenService {
    /**
     * 获取 SLS Token
     */
    fun requestSlsToken(refreshType : RefreshType)

    /**
     * 刷新 SLS Token
     */
    fun refreshSlsToken(info: SLSCallbackInfo, success : Boolean, agree : Boolean)

    /**
     * SlsTokenModuleLoader uses this as the requester name when it registers the provider.
     */
    companion object {
        /** 注册到 ServiceManager 时使用的名称 */
        const val NAME_REQUESTER: String = "biz_sls"
    }
}
